// Stand-in for the maker's stick view library (ufo.module), which no registry serves: only the
// types and members that MainActivity2 names.
package ufo.module.view;

/**
 * An on-screen stick that reports its offset from centre to its callback.
 */
public class CFRudder {

    public enum RudderType {
        LEFT_RUDDER,
        RIGHT_RUDDER
    }

    public interface CFRudderCallback {
        void onRudderCallback(CFRudder rudder, int x, int y, int range);
    }

    private RudderType rudderType;

    public RudderType getRudderType() {
        return rudderType;
    }
}
