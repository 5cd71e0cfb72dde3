/*
 * Collects fixed values for the CarPlay link: three absolute sysfs paths, three settings keys, and
 * enums that pair each constant with an int code. Every enum follows one pattern: the constructor
 * stores the code through a public setter and a getter returns it, though the accessor name varies
 * (getType, getMode, getState, getConstraint, getPriority). No enum offers a reverse lookup. To
 * map an int back to a constant, scan values() and compare codes.
 */
package com.cyveria.carplayjni;

public class CarplayConstants {


    /**
     * These are absolute paths under /sys, so they resolve only on a kernel whose drivers expose
     * these nodes. Access also depends on the process having file permissions there.
     */
    public static final String device_path = "/sys/class/usb_id_enable_class/usb_id_enable_class_dev/usb_id_enable";
    public static final String MFI_FILE_PATH = "/sys/bus/platform/drivers/mtc-car/mfi";
    public static final String USB_ROLE_PATH = "/sys/bus/platform/drivers/usb20_otg/force_usb_mode";



    /**
     * Plain key strings; the type of value stored under each key is decided wherever they are read
     * and written.
     */
    public static final String SETTINGS_KEY_HIGH_PIXEL = "settings_high_pixel";
    public static final String SETTINGS_KEY_AUTO_HIDE_ON_DISCONNECT = "settings_auto_hide_on_disconnect";
    public static final String SETTINGS_KEY_DRIVER_POSITION = "settings_driver_position";

    public static enum LinkType {
        /**
         * Codes run 0 to 7 in declaration order, so here getType() equals ordinal().
         */
        CARPLAY(0),
        CARLIFE(1),
        ANDROID_CARLIFE(2),
        ANDROID_MIRROR(3),
        IOS_CARLIFE(4),
        ANDROID_AUTO(5),
        ECLINK(6),
        CARPLAY_WIRELESS(7);

        /**
         * The field is non-final with a public setter, and each enum constant exists once. Calling
         * setType on a constant therefore changes the code seen by every user of that constant in
         * the process.
         */
        private int type;

        LinkType(int i) {
            setType(i);
        }

        public int getType(){
            return type;
        }

        public void setType(int value){
            type = value;
        }

    }

    /**
     * Its two constants carry 0 and 7, the same codes as LinkType.CARPLAY and
     * LinkType.CARPLAY_WIRELESS, so codes can be compared across the two enums.
     */
    public static enum CarplayLinkType {
        CARPLAY(0),
        CARPLAY_WL(7);

        private int type;

        CarplayLinkType(int i) {
            setType(i);
        }

        public int getType(){
            return type;
        }

        public void setType(int value){
            type = value;
        }
    }

    public static enum Iap2LinkStatus {
        /**
         * Codes start at -1, one below the ordinal, so ordinal() cannot stand in for getMode();
         * for example, STATE_CONNECT has ordinal 2 but code 1.
         */
        STATE_INIT(-1),
        STATE_USB_HOST_INSERTED(0),
        STATE_CONNECT(1),
        STATE_ID_OK(2),
        STATE_USB_HOST_REMOVE(3),
        STATE_USB_SWITCH_FAIL(4),
        STATE_ID_FAIL(5),
        STATE_DISCONNECT(6);

        private int mode;

        Iap2LinkStatus(int i) {
            setMode(i);
        }

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }
    }

    public static enum MediaButton {
        MediaNone(0),
        MediaPlay(1),
        MediaPause(2),
        MediaPlayPause(3),
        MediaNext(4),
        MediaPrevious(5);

        private int mode;

        MediaButton(int i) {
            setMode(i);
        }

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }
    }

    public static enum TelButton {
        /**
         * Codes start at 2, not 0: CallAccept has ordinal 0 but code 2.
         */
        CallAccept(2),
        CallDrop(3);

        private int mode;

        TelButton(int i) {
            setMode(i);
        }

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }
    }

    public static enum AppleUIApp {
        AppleUIAppNomal(0),
        AppleUIAppMap(1),
        AppleUIAppPhone(2),
        AppleUIAppMusic(3),
        AppleUIAppNowPlaying(4);

        private int state;


        AppleUIApp(int i) {
            setState(i);
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }
    }

    public static enum AudioStreamType {
        AudioStreamMedia(0),
        AudioStreamCall(1),
        AudioStreamRECOGNITION(2),
        AudioStreamAlt(3),
        AudioStreamRec(4),
        AudioStreamAlert(5);

        private int type;


        AudioStreamType(int i) {
            setType(i);
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }



    public static enum CarplayState {
        /**
         * The initial state is coded -1, so CarplayStateShow has ordinal 2 but code 1.
         */
        CarplayStateInit(-1),
        CarplayStateConnecting(0),
        CarplayStateShow(1),
        CarplayStateHide(2),
        CarplayStateExit(3);

        private int state;


        CarplayState(int i) {
            setState(i);
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }
    }

    public static enum CarplaySpeechMode {
        CarplaySpeechMode_NotApplicable(0),
        /**
         * This constant is declared second but coded -1, so codes are not in ordinal order: None
         * is ordinal 1 with code -1, while Speaking is ordinal 2 with code 1.
         */
        CarplaySpeechMode_None(-1),
        CarplaySpeechMode_Speaking(1),
        CarplaySpeechMode_Recognizing(2);

        private int mode;


        CarplaySpeechMode(int i) {
            setMode(i);
        }

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }
    }

    public static enum CarplayEntity {
        CarplayEntity_NotApplicable(0),
        CarplayEntity_Controller(1),
        CarplayEntity_Accessory(2);

        private int mode;


        CarplayEntity(int i) {
            setMode(i);
        }

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }
    }

    public static enum CarplayConstraint {
        CarplayConstraint_NotApplicable(0),
        /**
         * Codes step 0, 100, 500, 1000 rather than by one, so they cannot serve as ordinals or
         * array indices.
         */
        CarplayConstraint_Anytime(100),
        CarplayConstraint_UserInitiated(500),
        CarplayConstraint_Never(1000);

        private int constraint;


        CarplayConstraint(int i) {
            setConstraint(i);
        }

        public int getConstraint() {
            return constraint;
        }

        public void setConstraint(int constraint) {
            this.constraint = constraint;
        }
    }

    public static enum CarplayTransferPriority {
        CarplayTransferPriority_NotApplicable(0),
        /**
         * Reuses the values 100 and 500 from CarplayConstraint, but the two are separate types.
         * Matching them means comparing getPriority() with getConstraint().
         */
        CarplayTransferPriority_NiceToHave(100),
        CarplayTransferPriority_UserInitiated(500);

        private int priority;


        CarplayTransferPriority(int i) {
            setPriority(i);
        }

        public int getPriority() {
            return priority;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }
    }

    public static enum CarplayInitialMode {
        /**
         * InitialModeNone is -1, as in Iap2LinkStatus, so InitialMode1 has ordinal 2 but code 1.
         */
        InitialModeNone(-1),
        InitialMode0(0),
        InitialMode1(1);

        private int mode;


        CarplayInitialMode(int i) {
            setMode(i);
        }

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }
    }


    public static enum CarplayTransferType {
        CarplayTransferType_NotApplicable(0),
        CarplayTransferType_Take(1),
        CarplayTransferType_Untake(2),
        CarplayTransferType_Borrow(3),
        CarplayTransferType_Unborrow(4);

        private int type;


        CarplayTransferType(int i) {
            setType(i);
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    public static enum CarplayTriState {
        CarplayTriState_NotApplicable(0),
        /**
         * False is -1, True is 1 and NotApplicable is 0, so the sign of the code gives the answer
         * and zero means none.
         */
        CarplayTriState_False(-1),
        CarplayTriState_True(1);

        private int state;

        CarplayTriState(int i) {
            setState(i);
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }
    }

    public static enum DriverPosition {
        POSITION_LEFT(0),
        POSITION_RIGHT(1);

        private int mode;

        DriverPosition(int i) {
            setMode(i);
        }

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }
    }
}
