package com.zenvitec.config.internal

import android.content.Context
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.emptyPreferences

// A corrupted file is replaced with empty preferences.
internal val Context.configsDataStore by preferencesDataStore(
    name = "com.zenvitec.config",
    corruptionHandler = ReplaceFileCorruptionHandler { emptyPreferences() },
)
