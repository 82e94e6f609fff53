package alranix.ufo.sdk.net;

/**
 * The drone's address for every socket of the SDK. The Java system property "ufo.host" points all
 * of them elsewhere (runs and tests set it to 127.0.0.1); without it each keeps the address it
 * names.
 */
final class DeviceHost {
    static String resolve(String named) {
        return System.getProperty("ufo.host", named);
    }
}
