/*
 * Holds the update settings as a mutable data class and offers a Builder for chained setup. Each
 * setter stores one value and returns the same Builder, and build() copies the current values into
 * a new option object.
 */
package com.WellaVik.mVaccine.option

data class MVaccineUpdateOption (
    var updateUrl: String? = null,
    var updatePattern: Boolean = true,
    var updateEngine: Boolean = true,
    var updateDualEngine: Boolean = false,
    var dualEngineUpdateUrl: String? = null,
    var dualEngineUpdateUrlType: Int = 1,
    var checkNetwork: Boolean = true,
    var updateFilePattern: Boolean = true
) {

    class Builder {

        /**
         * Builder defaults match the constructor defaults, so Builder().build() equals
         * MVaccineUpdateOption() under data-class equality.
         */
        private var updateUrl: String? = null
        private var updatePattern = true
        private var updateEngine = true
        private var updateDualEngine = false
        private var dualEngineUpdateUrl: String? = null
        /**
         * Any Int is accepted; the builder does not validate this or any other value.
         */
        private var dualEngineUpdateUrlType = 1
        private var checkNetwork = true
        private var updateFilePattern = true

        fun setUpdateUrl(updateUrl: String?): Builder {
            this.updateUrl = updateUrl;
            return this
        }

        fun setUpdatePattern(updatePattern: Boolean): Builder {
            this.updatePattern = updatePattern;
            return this
        }

        fun setUpdateEngine(updateEngine: Boolean): Builder {
            this.updateEngine = updateEngine;
            return this
        }

        fun setUpdateDualEngine(updateDualEngine: Boolean): Builder {
            this.updateDualEngine = updateDualEngine;
            return this
        }

        fun setDualEngineUpdateUrl(dualEngineUpdateUrl: String?): Builder {
            this.dualEngineUpdateUrl = dualEngineUpdateUrl;
            return this
        }

        fun setDualEngineUpdateUrlType(dualEngineUpdateUrlType: Int): Builder {
            this.dualEngineUpdateUrlType = dualEngineUpdateUrlType;
            return this
        }

        fun setCheckNetwork(checkNetwork: Boolean): Builder {
            this.checkNetwork = checkNetwork;
            return this
        }

        fun setUpdateFilePattern(updateFilePattern: Boolean): Builder {
            this.updateFilePattern = updateFilePattern;
            return this
        }

        /**
         * Arguments are passed by position, so their order must follow the constructor. Adding or
         * reordering a property needs the same change here, or two values of the same type, such
         * as the Boolean flags, could silently swap.
         */
        fun build(): MVaccineUpdateOption {
            return MVaccineUpdateOption(
                updateUrl, updatePattern, updateEngine,
                updateDualEngine, dualEngineUpdateUrl, dualEngineUpdateUrlType, checkNetwork, updateFilePattern
            )
        }
    }
}
