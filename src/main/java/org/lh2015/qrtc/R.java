package org.lh2015.qrtc;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131361792;
        public static final int pref_speakerphone_default = 2131361794;
        public static final int pref_speakerphone_dlg = 2131361795;
        public static final int pref_speakerphone_key = 2131361796;
        public static final int pref_speakerphone_title = 2131361797;

        private string() {
        }
    }
}
