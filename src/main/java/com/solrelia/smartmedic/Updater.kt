package com.solrelia.smartmedic

/**
 * Older name of the updater type (webs ScanActivity).
 */
interface Updater : SmartMedicUpdater
