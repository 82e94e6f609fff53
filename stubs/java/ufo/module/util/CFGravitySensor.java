// Stand-in for the maker's tilt sensor helper (ufo.module), which no registry serves: only the
// types and members that MainActivity2 names.
package ufo.module.util;

/**
 * Tilt input that reports offsets within a range to its callback while registered.
 */
public class CFGravitySensor {

    public interface GravitySensorCallback {
        void onSensorCallback(int x, int y, int range);
    }

    private GravitySensorCallback callback;

    public CFGravitySensor(GravitySensorCallback callback) {
        this.callback = callback;
    }

    /** Stops reporting. */
    public void unregister() {
        callback = null;
    }
}
