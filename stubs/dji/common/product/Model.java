/* Stand-in for the DJI Mobile SDK (its jar is compile-only and cannot run on a JVM): aircraft models. */
package dji.common.product;

public enum Model {
    /**
     * The SDK lists many more models, including an unknown one.
     */
    PHANTOM_4_PRO("Phantom 4 Pro"), MAVIC_PRO("Mavic Pro"), MAVIC_AIR("Mavic Air"), MAVIC_MINI("Mavic Mini"),
    MAVIC_2("Mavic 2"), MAVIC_2_PRO("Mavic 2 Pro"), MAVIC_2_ZOOM("Mavic 2 Zoom"),
    MAVIC_2_ENTERPRISE("Mavic 2 Enterprise"), MAVIC_2_ENTERPRISE_DUAL("Mavic 2 Enterprise Dual"),
    MATRICE_600("Matrice 600"), MATRICE_600_PRO("Matrice 600 Pro");

    private final String displayName;

    Model(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
