// Stand-in for LINE Login: the login intent opens a plain login screen (LineAuthenticationActivity) that
// answers with a lineauth://result?... link: id_token=... when "Log in" (button1) is clicked,
// error=access_denied when "Cancel" (button2) is clicked. The result is read back from that link, the
// same way as from a lineauth link that launches the app. The ID token is an unsigned token naming the
// channel; no LINE server is reached.
package com.linecorp.linesdk.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.linecorp.linesdk.LineApiError
import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.LineIdToken
import com.linecorp.linesdk.Scope

class LineAuthenticationParams private constructor(val scopes: List<Scope>) {
    class Builder {
        private var scopes: List<Scope> = emptyList()
        fun scopes(scopes: List<Scope>) = apply { this.scopes = scopes }
        fun build() = LineAuthenticationParams(scopes)
    }
}

class LineLoginResult(
    val responseCode: LineApiResponseCode,
    val lineIdToken: LineIdToken? = null,
    val errorData: LineApiError? = null
)

object LineLoginApi {
    /**
     * The intent opens a local screen, whereas the real LINE SDK's login intent starts login
     * through the LINE app or a browser.
     */
    @JvmStatic
    fun getLoginIntent(context: Context, channelId: String, params: LineAuthenticationParams): Intent =
        Intent(context, LineAuthenticationActivity::class.java)
            .putExtra(LineAuthenticationActivity.EXTRA_CHANNEL_ID, channelId)
            .putExtra(LineAuthenticationActivity.EXTRA_SCOPES, params.scopes.joinToString(" ") { it.code })

    @JvmStatic
    fun getLoginResultFromIntent(intent: Intent?): LineLoginResult {
        val uri = intent?.data
        if (uri == null || !uri.isHierarchical) {
            return LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, errorData = LineApiError("no login result in the intent"))
        }
        val idToken = uri.getQueryParameter("id_token")
        val error = uri.getQueryParameter("error")
        return when {
            idToken != null -> LineLoginResult(LineApiResponseCode.SUCCESS, lineIdToken = LineIdToken(idToken))
            error == "access_denied" -> LineLoginResult(LineApiResponseCode.CANCEL)
            error != null -> LineLoginResult(LineApiResponseCode.SERVER_ERROR,
                errorData = LineApiError(uri.getQueryParameter("error_description") ?: error))
            else -> LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, errorData = LineApiError("no login result in the intent"))
        }
    }
}

class LineAuthenticationActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val channelId = intent.getStringExtra(EXTRA_CHANNEL_ID).orEmpty()
        val scopes = intent.getStringExtra(EXTRA_SCOPES).orEmpty()
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { text = "LINE Login\nchannel $channelId\n$scopes" })
            addView(Button(context).apply {
                id = android.R.id.button1
                text = "Log in"
                setOnClickListener { answer(RESULT_OK, "id_token=" + idToken(channelId, scopes)) }
            })
            addView(Button(context).apply {
                id = android.R.id.button2
                text = "Cancel"
                setOnClickListener { answer(RESULT_CANCELED, "error=access_denied") }
            })
        })
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() = answer(RESULT_CANCELED, "error=access_denied")

    private fun answer(resultCode: Int, query: String) {
        setResult(resultCode, Intent().setData(Uri.parse("lineauth://result?$query")))
        finish()
    }

    /**
     * No LINE server signs the token here, whereas a real LINE ID token is issued and signed by
     * LINE.
     */
    private fun idToken(channelId: String, scopes: String): String {
        fun part(json: String) = Base64.encodeToString(json.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        val now = System.currentTimeMillis() / 1000
        return part("""{"alg":"none"}""") + "." + part("""{"aud":"$channelId","scope":"$scopes","iat":$now}""") + "."
    }

    companion object {
        const val EXTRA_CHANNEL_ID = "channel_id"
        const val EXTRA_SCOPES = "scopes"
    }
}
