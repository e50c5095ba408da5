/*
 * Static entry points that forward tracking calls to the PiwikTracker singleton. Most go through
 * getInstance(Context), which also refreshes the tracker's stored context.
 */
package app.tracking.piwik;

import android.content.Context;

public class PiwikTracking {
    public PiwikTracking(){

    }

    public static void trackEventValue(String category, String action,String name, float value, Context context ){
         PiwikTracker.getInstance(context).trackEventValue(category,action,name,value);
    }


    public static void trackEvent(String category, String action,String name, Context context ){
        PiwikTracker.getInstance(context).trackEvent(category,action,name);

    }

    public static void trackCustomVariable(String userID, String key,String valor, Context context ){
        // A null value sends nothing. Otherwise the user id is set on the tracker before the
        // event.
        if(valor!=null){
            PiwikTracker.getInstance(context, false).withUserId(userID).trackCustomVariable(key,valor);
        }
    }

    /**
     * Sends no hit; it only sets the prefix that later trackLocation paths are joined to.
     */
    public static void trackView(String path, Context context ){
        PiwikTracker.getInstance(context).setPathPrefix(path);
    }

    public static void trackLocationForUser(String path,String userId, Context context ){
        if(path!=null){
            // The literal "undefined" means no user, so the current user id is kept. A null userId
            // throws here.
            if(userId.equals("undefined")){
                PiwikTracker.getInstance(context).trackLocation(path);
            }
            else{
                PiwikTracker.getInstance(context).withUserId(userId).trackLocation(path);
            }
        }

    }

}
