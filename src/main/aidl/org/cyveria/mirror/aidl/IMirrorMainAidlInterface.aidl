package org.cyveria.mirror.aidl;

interface IMirrorMainAidlInterface {
    IBinder getBinder(String name);
}
