package temperature;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads the device's temperature sensors exposed by the kernel (the thermal zones).
 */
public final class TemperatureUtils {
    private static final File THERMAL_DIR = new File("/sys/class/thermal");

    private TemperatureUtils() {
    }

    /**
     * The highest reading of the thermal zones in tenths of a degree Celsius (as the battery
     * broadcast reports it), or 0 when no zone can be read. Readings outside 0-150 degrees are
     * taken as unused sensors and skipped.
     */
    public static int getBatteryTemperature() {
        File[] zones = THERMAL_DIR.listFiles((dir, name) -> name.startsWith("thermal_zone"));
        if (zones == null) {
            return 0;
        }
        int max = 0;
        for (File zone : zones) {
            Integer tenths = readTenths(new File(zone, "temp"));
            if (tenths != null && tenths > 0 && tenths <= 1500 && tenths > max) {
                max = tenths;
            }
        }
        return max;
    }

    /** Zones report millidegrees (most kernels) or whole degrees; both are turned into tenths. */
    private static Integer readTenths(File file) {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line = reader.readLine();
            if (line == null) {
                return null;
            }
            long value = Long.parseLong(line.trim());
            return (int) (Math.abs(value) >= 1000 ? value / 100 : value * 10);
        } catch (IOException | NumberFormatException | SecurityException e) {
            return null;
        }
    }
}
