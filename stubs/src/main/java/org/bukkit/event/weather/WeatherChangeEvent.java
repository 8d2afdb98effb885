// Stand-in for the Paper server API: a storm starts (true) or ends (false).
package org.bukkit.event.weather;

public class WeatherChangeEvent {
    private final boolean storm;

    public WeatherChangeEvent(boolean storm) {
        this.storm = storm;
    }

    public boolean toWeatherState() {
        return storm;
    }
}
