package com.renvitec.doctor.views.maternal.sdk;

import java.util.Locale;

/**
 * Time labels of the fetal-heart player.
 */
public class TimeFormatter {

    /**
     * Seconds as minutes and seconds, two digits each: 65 gives "01:05", 0 gives "00:00".
     */
    public static String format(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * One 500 ms sample of a recording's data file.
     */
    public static class RecordSample {
        /**
         * Fetal heart rate in beats per minute.
         */
        public int heartRate;
        /**
         * Uterine contraction (TOCO), 0 to 100.
         */
        public int contraction;
        public int motion;
        public int flags1;
        public int flags2;
        /**
         * 1 when flags1 marks a fetal heart beat (0x08).
         */
        public int beatFlag;
        /**
         * 1 when flags1 marks a fetal movement (0x04).
         */
        public int moveFlag;

        public RecordSample() {
        }

        public RecordSample(int heartRate, int contraction) {
            this.heartRate = heartRate;
            this.contraction = contraction;
        }
    }
}
