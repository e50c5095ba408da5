/*
 * Reads and writes keys in React Native AsyncStorage's SQLite table, so native code shares values
 * with the JavaScript side. The "bbhost" key links the methods. handleDeepLink parses a walletapp:
 * link's query into a JSON object and stores it with saveValue. isProduction reads that value back
 * through getValue to decide the environment.
 */
package app.storage.local;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.reactnativecommunity.asyncstorage.AsyncLocalStorageUtil;
import com.reactnativecommunity.asyncstorage.ReactDatabaseSupplier;

public class LocalStorageHelper {
    private static LocalStorageHelper instance = new LocalStorageHelper();
    private ReactDatabaseSupplier storage;

    public static LocalStorageHelper getInstance() {
        return instance;
    }


    /**
     * Returns null when the key is missing or no readable database is returned.
     */
    public String getValue(String key, Context context) {
        String value = null;
        SQLiteDatabase localDatabase = ReactDatabaseSupplier.getInstance(context).getReadableDatabase();

        if (localDatabase != null) {
            value = AsyncLocalStorageUtil.getItemImpl(localDatabase, key);
        }

        return value;
    }

    /**
     * Returns false only when a stored bbhost JSON has an ambiente field whose text is not "prod".
     * No value, an empty value or a missing field all give true. Malformed JSON throws
     * JsonProcessingException instead.
     */
    public boolean isProduction(Context context) throws JsonProcessingException {
        String host = LocalStorageHelper.getInstance().getValue("bbhost", context);
        boolean hasHostInfo = (host != null && !host.isEmpty());
        if (hasHostInfo) {
            ObjectNode bbHost = new ObjectMapper().readValue(host, ObjectNode.class);

            if (bbHost.has("ambiente")) {
                return "prod".equals(bbHost.get("ambiente").asText());
            }
        }

        return true;
    }

    public void handleDeepLink(Intent intent, Context context) {
        if(intent != null && intent.getData() != null && intent.getData().getEncodedQuery() != null) {
            if(intent.getDataString().startsWith("walletapp:")){
                // Values are read by position, not by name, so the query must list environment,
                // context and pilot flag in that order. For example, a=hml&b=x&c=true gives
                // ambiente hml, context x and isPiloto true.
                String[] queries = intent.getData().getEncodedQuery().split("&");

                String ambiente = queryValue(queries, 0);
                String contexto = queryValue(queries, 1);
                String isPiloto = queryValue(queries, 2);
                // A link that lacks one of the three values saves nothing.
                if (ambiente == null || contexto == null || isPiloto == null) {
                    return;
                }
                ObjectNode jsonData = new ObjectMapper().createObjectNode();
                jsonData.put("ambiente", ambiente);
                jsonData.put("context", contexto);
                // Any text other than a case-insensitive "true" becomes false.
                jsonData.put("isPiloto", Boolean.parseBoolean(isPiloto));

                saveValue("bbhost", jsonData.toString(), context);
            }
        }
    }

    /**
     * Returns the text after the first '=' of the pair at index. A missing index or a pair without
     * '=' gives null, "a=" gives an empty string, and "a=b=c" gives "b=c".
     */
    private static String queryValue(String[] queries, int index) {
        String[] pair = index < queries.length ? queries[index].split("=", 2) : new String[0];
        return pair.length > 1 ? pair[1] : null;
    }

    public void saveValue(String key, String value, Context context) {
        this.storage = ReactDatabaseSupplier.getInstance(context);
        // INSERT OR REPLACE overwrites any existing row for the key, so the latest saved value
        // wins.
        SQLiteStatement statement = this.storage.get().compileStatement("INSERT OR REPLACE INTO catalystLocalStorage VALUES (?, ?);");

        try {
            this.storage.get().beginTransaction();
            statement.clearBindings();
            statement.bindString(1, key);
            statement.bindString(2, value);
            statement.execute();
            this.storage.get().setTransactionSuccessful();
        } catch (Exception exception) {
            // The error is swallowed. The transaction then ends without being marked successful,
            // so SQLite rolls the write back.
            exception.getMessage();
        } finally {
            try {
                statement.close();
                this.storage.get().endTransaction();
            } catch (Exception exception) {
                exception.getMessage();
            }
        }
    }
}
