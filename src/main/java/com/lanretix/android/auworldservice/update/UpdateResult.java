/*
 * Base for update outcomes, carrying an optional UpdateError that UpdateTask.notifyResult logs
 * before the result reaches the listener. UpdateError pairs a numeric target with a letter reason,
 * and getErrorCode joins them into one code. For example, LocationReserveCarrier (7) with
 * FailedParseJson ("B") gives "7B".
 */
package com.lanretix.android.auworldservice.update;

import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBManager.DataType;

public abstract class UpdateResult {
    private UpdateError error = null;

    public UpdateError getError() {
        return error;
    }

    /**
     * Returns this for chaining; passing null clears the error, and notifyResult then logs no
     * error details.
     */
    public UpdateResult setError(UpdateError error) {
        this.error = error;
        return this;
    }

    public static class UpdateError {
        public enum UpdateTarget {
            Unknown(-1),
            UpdateInfo(1),
            LocationCurrentArea(2),
            LocationCurrentCarrier(3),
            LocationCurrentCountryRegion(4),
            LocationCurrentCountrySearch(5),
            LocationReserveArea(6),
            LocationReserveCarrier(7),
            LocationReserveCountryRegion(8),
            LocationReserveCountrySearch(9),
            Link(10),
            Notification(11),
            Campaign(12);

            private int code;

            private UpdateTarget(final int code) {
                this.code = code;
            }

            public int getCode() {
                return code;
            }

            /**
             * isreserve picks the reserve or current variant of the same table. Example: AreaInfo
             * with true gives LocationReserveArea (6). A null or unlisted data type gives Unknown,
             * so the error code starts with -1.
             */
            static UpdateTarget fromDataType(final DataType dataType, final boolean isreserve) {
                UpdateTarget target = Unknown;
                if (dataType != null) {
                    switch (dataType) {
                        case CountrySearchInfo:
                            target = isreserve ? LocationReserveCountrySearch : LocationCurrentCountrySearch;
                            break;

                        case CountryRegionInfo:
                            target = isreserve ? LocationReserveCountryRegion : LocationCurrentCountryRegion;
                            break;

                        case CarrierInfo:
                            target = isreserve ? LocationReserveCarrier : LocationCurrentCarrier;
                            break;

                        case AreaInfo:
                            target = isreserve ? LocationReserveArea : LocationCurrentArea;
                            break;

                        default:
                            break;
                    }
                }
                return target;
            }
        }

        public enum UpdateReason {
            FailedGetFile("A"),
            FailedParseJson("B"),
            InvalidVersion("C"),
            Ohter("D");

            private String code;

            private UpdateReason(final String code) {
                this.code = code;
            }

            public String getCode() {
                return code;
            }
        }

        private UpdateTarget target;
        private UpdateReason reason;

        public UpdateError(final UpdateTarget target, UpdateReason reason) {
            this.target = target;
            this.reason = reason;
        }

        /**
         * Derives the target from the data type, so callers that know the table need not pick an
         * UpdateTarget themselves.
         */
        public UpdateError(final DataType dataType, final boolean isReserve, UpdateReason reason) {
            this.target = UpdateTarget.fromDataType(dataType, isReserve);
            this.reason = reason;
        }

        /**
         * Target code with %d followed by the reason letter, so Unknown with Ohter gives "-1D".
         * Both target and reason must be non-null, since getCode is called on each directly.
         */
        public String getErrorCode() {
            return String.format("%d%s", target.getCode(), reason.getCode());
        }

        public UpdateReason getReason() {
            return reason;
        }

        public UpdateTarget getTarget() {
            return target;
        }
    }
}
