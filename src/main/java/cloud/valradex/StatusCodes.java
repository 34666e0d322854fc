/*
 * Integer status codes, where 0 means success. The configuration failures 3001 to 3006 are what
 * validateConfig returns to connectWithDelay, in the order of its checks.
 */
package cloud.valradex;

public final class StatusCodes {
        public static final int SUCCESS = 0;
        // configuration error
        public static final int CONFIG_ERROR =  3000;
        public static final int DEVICE_KEY_ERROR = CONFIG_ERROR + 1;
        public static final int PRODUCT_KEY_ERROR = CONFIG_ERROR + 2;
        public static final int SECRET_KEY_ERROR = CONFIG_ERROR + 3;
        public static final int CLIENT_CERT_ERROR = CONFIG_ERROR + 4;
        public static final int CLIENT_KEY_ERROR = CONFIG_ERROR + 5;
        public static final int ROOT_CERT_ERROR = CONFIG_ERROR + 6;


        /**
         * Operation failures run consecutively from 4000 to 4005. The alias codes below add 301
         * and 302 to this base, giving 4301 and 4302.
         */
        public static final int CONNECT_ERROR = 4000;
        public static final int SUBSCRIBE_ERROR =  4001;
        public static final int PUBLISH_ERROR = 4002;
        public static final int UNSUBSCRIBE_ERROR = 4003;
        public static final int DISCONNECT_ERROR = 4004;
        public static final int TIMEOUT_ERROR = 4005;


        //alias error
        public static final int ALIAS_ERROR =  CONNECT_ERROR+301 ;
        public static final int ALIAS_QUERY_ERROR = CONNECT_ERROR +302 ;



}
