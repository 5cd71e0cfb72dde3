// Stand-in for an OEM head unit's Bluetooth service interface (another program, a host): only the
// members that ExtBluetoothHengChangTong calls. The real service is not rebuilt.
package android.microntek.mtcser;

interface BTServiceInf {
    byte getBTState();
    long getNowDevAddr();
    String getNowDevName();
    List<String> getNowDevUuids();
    String getModuleName();
    String getModulePassword();
}
