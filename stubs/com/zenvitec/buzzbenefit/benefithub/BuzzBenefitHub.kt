// Stand-in for the benefit hub screen: show(activity) starts a plain screen (BuzzBenefitHub.HubActivity)
// over the caller; the hub's content and rewards are not rebuilt.
package com.zenvitec.buzzbenefit.benefithub

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

object BuzzBenefitHub {
    @JvmStatic
    fun show(activity: Activity) {
        activity.startActivity(Intent(activity, HubActivity::class.java))
    }

    class HubActivity : Activity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(TextView(this).apply { text = "Benefit hub" })
        }
    }
}
