// Stand-in for the DigitalStar cards SDK's answers and client types (not served).
package cards.digitalstar.digitalstarcardssdk;

/**
 * fromValue gives Unknown for any value but 1 or 2; withJson overwrites the JSON held on the
 * shared constant.
 */
public class DSResponses {
    public enum InitResponse { Success }

    public enum CheckDSCardsInstalledResponse { Installed, NotInstalled }

    public enum SetClientInfoResponse { Success }

    public enum OpenOfferResponse { Opened, NotInstalled }

    public enum AccountType {
        Unknown, Guest, Registered;

        public static AccountType fromValue(int value) {
            return value > 0 && value < values().length ? values()[value] : Unknown;
        }
    }

    public enum UserSolvencyType {
        Unknown, NonPaying, Paying;

        public static UserSolvencyType fromValue(int value) {
            return value > 0 && value < values().length ? values()[value] : Unknown;
        }
    }

    public enum GetClusterDataResponse {
        FinishedSuccessfully, Failed;

        private String mJson;

        GetClusterDataResponse withJson(String json) {
            mJson = json;
            return this;
        }

        public String getJson() {
            return mJson;
        }
    }
}
