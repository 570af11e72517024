package bravovik.keystore.Service;

import android.app.Application;

import com.tsy.sdk.myokhttp.MyOkHttp;

/**
 * The app's Application. It holds the one MyOkHttp client that every screen posts through.
 */
public class SampleApplication extends Application {

    private static SampleApplication instance;

    private MyOkHttp mMyOkHttp;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mMyOkHttp = new MyOkHttp();
    }

    public static SampleApplication getInstance() {
        return instance;
    }

    public MyOkHttp getMyOkHttp() {
        return mMyOkHttp;
    }
}
