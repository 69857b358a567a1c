/*
 * An exception, built with or without a message, that the updater's network operations declare
 * they may throw.
 */
package com.solrelia.smartmedic

class NetworkNotAvailableException : Exception {
    constructor() : super() {}
    constructor(msg :String): super(msg)
}
