/*
 * Carries three remote-scan flags, which can be set directly as var properties or through a
 * chained Builder whose build() copies them into a new instance.
 */
package com.WellaVik.mVaccine.option

class RemoteScanOption(
    var internalCheck: Boolean = true,
    var checkPackage: Boolean = true,
    var checkFlagName: Boolean = false
) {

    class Builder {
        private var internalCheck: Boolean = true
        private var checkPackage: Boolean = true
        private var checkFlagName: Boolean = false

        fun setInternalCheck(internalCheck: Boolean): Builder {
            this.internalCheck = internalCheck;
            return this
        }

        fun setCheckPackage(checkPackage: Boolean): Builder {
            this.checkPackage = checkPackage;
            return this
        }

        fun setCheckFlagName(checkFlagName: Boolean): Builder {
            this.checkFlagName = checkFlagName;
            return this
        }

        /**
         * Arguments are positional, so the Boolean order must match the constructor; as a plain
         * class, two instances with the same flags are not equal objects.
         */
        fun build(): RemoteScanOption {
            return RemoteScanOption(internalCheck, checkPackage, checkFlagName)
        }
    }
}
