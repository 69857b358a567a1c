package com.solrelia.smartmedic.core

import android.content.Context
import com.solrelia.smartmedic.SmartMedicUpdater
import com.solrelia.smartmedic.Updater

/**
 * Older updater API (webs ScanActivity): the shared SmartMedicUpdaterImpl under the Updater type.
 */
class DefaultUpdater(context: Context) : Updater,
    SmartMedicUpdater by SmartMedicUpdaterImpl.getInstance(context)
