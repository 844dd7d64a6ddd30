package simhome;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.aprivate.PrivateModule;
import com.galmevo.aprivate.data.ClibMiscInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native SDK library's private part (the account's details at the vendor's
 * cloud), not a rebuild of it. A Robolectric shadow of {@link PrivateModule} answering from the
 * simulated home of {@link ShadowClib}: the logged user's name, password and bound e-mail, and the
 * cloud's domain, which is the stand-in cloud on this machine ({@link SimHomeQuery}).
 */
@Implements(PrivateModule.class)
public class ShadowPrivateModule {
    private static final int RS_OK = 0;

    @Implementation
    protected static int jniGetMiscInfo(String className, ClibMiscInfo info) {
        JSONObject user = ShadowCmntyUserInfo.loggedUser();
        info.mDoname = SimHomeQuery.address();
        if (user != null) {
            info.mUsername = user.getString("user");
            info.mPasswd = user.getString("password");
            info.mEmail = user.getString("email");
        }
        return RS_OK;
    }
}
