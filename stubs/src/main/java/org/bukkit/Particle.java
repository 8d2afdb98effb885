// Stand-in for the Paper server API: the particles that the plug-ins spawn.
package org.bukkit;

import java.util.Locale;

public enum Particle {
    DUST,
    BUBBLE,
    HAPPY_VILLAGER,
    END_ROD;

    public static class DustOptions {
        private final Color color;
        private final float size;

        public DustOptions(Color color, float size) {
            this.color = color;
            this.size = size;
        }

        @Override
        public String toString() {
            return String.format(Locale.ROOT, "color=%s size=%.2f", color, size);
        }
    }
}
