/*
 * Holds the backend base address in a writable static field, set once at class load from
 * NET_ENVIRONMENT; that value is 3, which selects the third URL.
 */
package com.cymevio.sbpc;

public class Net {

    public static int NET_ENVIRONMENT = 3;

    public  static String URL ="";

    static {
        switch (NET_ENVIRONMENT){
            case 1:
                URL = "http://test.backend.example/";
                break;
            case 2:
                URL = "http://staging.backend.example/";
                break;
            case 3:
                URL = "http://main.backend.example/";
                break;

        }
    }

}
