package app.storage.local;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.d0.o;
import com.fasterxml.jackson.databind.r;
import com.reactnativecommunity.asyncstorage.e_2;

public class LocalStorageHelper {
    private static LocalStorageHelper instance = new LocalStorageHelper();
    private e_2 storage;

    public static LocalStorageHelper getInstance() {
        return instance;
    }


    public String getValue(String key, Context context) {
        String sValue = null;
        SQLiteDatabase localDatabase = e_2.j(context).getReadableDatabase();

        if (localDatabase != null) {
            sValue = com.reactnativecommunity.asyncstorage.a_2.d(localDatabase, key);
        }

        return sValue;
    }

    public boolean isProduction(Context context) throws JsonMappingException {
        String host = LocalStorageHelper.getInstance().getValue("bbhost", context);
        boolean hasHostInfo = (host != null && !host.isEmpty());
        if (hasHostInfo) {
            o bbHost = new r().m(host, o.class);

            if (bbHost.m("ambiente")) {
                return "prod".equals(bbHost.k("ambiente").i());
            }
        }

        return true;
    }

    public void handleDeepLink(Intent intent, Context context) {
        if(intent != null && intent.getData() != null && intent.getData().getEncodedQuery() != null) {
            if(intent.getDataString().startsWith("walletapp:")){
                String[] queries = intent.getData().getEncodedQuery().split("&");

                String ambiente = queries[0].split("=")[1];
                String contexto = queries[1].split("=")[1];
                String isPiloto = queries[2].split("=")[1];
                StringBuffer jsonData = new StringBuffer();
                jsonData.append("{\"ambiente\":\"" + ambiente + "\",");
                jsonData.append("\"context\":\"" + contexto + "\",");
                jsonData.append("\"isPiloto\":" + isPiloto + "}");

                saveValue("bbhost", jsonData.toString(), context);
            }
        }
    }

    public void saveValue(String key, String value, Context context) {
        this.storage = e_2.j(context);
        SQLiteStatement statement = this.storage.i().compileStatement("INSERT OR REPLACE INTO catalystLocalStorage VALUES (?, ?);");

        try {
            this.storage.i().beginTransaction();
            statement.clearBindings();
            statement.bindString(1, key);
            statement.bindString(2, value);
            statement.execute();
            this.storage.i().setTransactionSuccessful();
        } catch (Exception exception) {
            exception.getMessage();
        } finally {
            try {
                this.storage.i().endTransaction();
            } catch (Exception exception) {
                exception.getMessage();
            }
        }
    }
}
