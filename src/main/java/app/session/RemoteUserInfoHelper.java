/*
 * Builds a media session RemoteUserInfo from a package name, process id and user id, passing all
 * three through unchanged.
 */
package app.session;

import android.media.session.MediaSessionManager;

public abstract class RemoteUserInfoHelper {
    public static MediaSessionManager.RemoteUserInfo createRemoteUserInfo(
        final String packageName, final int callingPid, final int callingUid) {
        return new MediaSessionManager.RemoteUserInfo(packageName, callingPid, callingUid);
    }
}
