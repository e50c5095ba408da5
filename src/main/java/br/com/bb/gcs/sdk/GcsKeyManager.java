/*
 * Drives one-time setup of the device key and its registration with the key service, and reports
 * the outcome to the caller's ErrorReporter and to the service's result endpoint. requestInit
 * throws when there is neither a service URL nor a saved key record, and calls start at once when
 * a record is already saved. Otherwise it queues an InitTask on a single-thread executor.
 * doInitKeys creates a key through setupKeyStore if the helper has none and registers certificates
 * through CertificateRegistrar when no record is saved. It then posts a success or error JSON
 * report. setBaseUrl must come before requestInit, since getId, the preference lookup and both
 * URLs read serviceUrl.
 */
package br.com.bb.gcs.sdk;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class GcsKeyManager implements DeviceIdService {

	private static final String TAG = GcsKeyManager.class.toString();
    private static volatile GcsKeyManager instance;
    /**
     * Static flag shared between setupKeyStore, which sets it when a fallback key creation ran,
     * and doInitKeys, which passes it to register; it keeps its last value across calls.
     */
    private static boolean initFailed = false;
    
    private String serviceUrl;
    
    private final CryptoProvider keyStoreHelper;
    private final DeviceIdProvider deviceConfig;
    
    private final Application app;
    
    private GcsKeyManager(Application app) {
        // Refuses a second construction once instance is assigned, so getInstance stays the only
        // source of the object.
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }

        this.app = app;
        this.keyStoreHelper = KeyStoreHelperFactory.getInstance(app);
        this.deviceConfig = DeviceIdProviderImpl.getInstance(app);
        // One worker thread, so queued InitTasks run one at a time in submission order.
        executor = Executors.newFixedThreadPool(1);
    }
    
    private ExecutorService executor;
    
    // Creates the key according to the API level; on failure falls back to createKey and marks initFailed
    private void setupKeyStore() throws GcsMovKeyException,
            IOException, InvalidAlgorithmParameterException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
    	
    	// Reset so that a flag left from an earlier setup is not sent with this registration.
    	initFailed = false;
    	
    	// API 24 and up initialise the keystore, 23 creates the key and retries once, and 18 to 22
    	// reset the key; each of these falls back to createKey. Below 18 only checkKey runs. Any
    	// exception from checkKey or from a fallback propagates to doInitKeys.
    	if (Build.VERSION.SDK_INT >= 24) {
    		try {
    			keyStoreHelper.initKeyStore();
    		} catch (Exception e) {
    			initFailed = true;
    			keyStoreHelper.createKey();
    		}
    	} else if (Build.VERSION.SDK_INT >= 23) {
	    	try {
	    		keyStoreHelper.createKey();	
			} catch (Exception e) {
				initFailed = true;
				keyStoreHelper.createKey();
			}
		} else if (Build.VERSION.SDK_INT >= 18) {
	    	try {
	    		keyStoreHelper.resetKey();
	    	} catch (Exception e) {
				initFailed = true;
				keyStoreHelper.createKey();
			}
		} else {
	        keyStoreHelper.checkKey();
        }
    	
        
        deviceConfig.flush();
    }

    static DeviceIdService getInstance(Application app) {
    	
        // Double-checked locking: the volatile field makes the fully built instance visible to
        // other threads, and the first app argument wins.
        if (instance == null) {
            synchronized (GcsKeyManager.class) {
                if (instance == null) {
                    instance = new GcsKeyManager(app);
                }
            }
        }

        return instance;
    }

    private String buildResultUrl() {
    	StringBuilder builder = new StringBuilder();
    	// Example: base and base/ both give base/ks/common/result; serviceUrl must be non-null
    	// here.
    	String terminator = serviceUrl.endsWith("/")?"":"/";
    	return builder.append(serviceUrl).append(terminator).append("ks/").append("common/result").toString();
    }

	/**
	 * Joins the frame strings with no separator and leaves out the exception's message and causes,
	 * giving a compact one-line cause text.
	 */
	public static String stackTraceToString(Throwable e) {
        StringBuilder sb = new StringBuilder();
        StackTraceElement[] t = e.getStackTrace();
        for (StackTraceElement x : t) {
            sb.append(x.toString());
        }
        return sb.toString();
    }

	// Escapes a value for embedding inside a JSON string literal
	private static String escapeJson(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first, so the backslashes added later for quotes and control
		// characters are not doubled again; for example, a"b becomes a\"b.
		return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
	}

	private boolean keysStored() {
		// Looks up the record CertificateRegistrar saved for this device id and service URL, so
		// changing the URL makes the keys count as not stored.
		return KeyStoreUtils.isKeyStored(this.app, this.getId(), this.serviceUrl);
	}

	private void sendErrorReport(ErrorInfo errorInfo, String statusCode, String bodyRequest, String stackTrace, String osVersion, String deviceModel, String sdkVersion, String clientApp, String appVersion){
		// Every throwable is caught and printed, so a failed report never reaches doInitKeys or
		// changes what the callback was told.
		try {
			String deviceId = this.getId();
			String json = "{ \"deviceId\": \""+escapeJson(deviceId)+"\", \"result\": \"ERROR\", \"detail\": \"" + escapeJson(errorInfo.description) + "\", \"statusCode\": \""+escapeJson(statusCode)+"\", \"bodyRequest\": \""+escapeJson(bodyRequest)+"\", \"stackTrace\": \""+escapeJson(stackTrace)+"\", \"osVersion\": \"" +escapeJson(osVersion)+ "\", \"deviceModel\": \"" +escapeJson(deviceModel)+ "\", \"sdkVersion\": \""+escapeJson(sdkVersion)+"\", \"clientApp\": \""+escapeJson(clientApp)+"\", \"appVersion\": \""+escapeJson(appVersion)+"\" }";
			JsonPoster jp = new JsonPoster(buildResultUrl());
			jp.post(json);
        } catch (IOException ioException) {
			ioException.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable t){
			t.printStackTrace();
		}
	}

	private void sendSuccessReport(String osVersion, String deviceModel, String sdkVersion, String clientApp, String appVersion){

		try {
			String deviceId = this.getId();
			// Here detail, statusCode, bodyRequest and stackTrace are fixed; only the device id
			// and the app and device metadata vary.
			String json = "{ \"deviceId\": \""+escapeJson(deviceId)+"\", \"result\": \"OK\", \"detail\": \" Initializad with success\" ,\"statusCode\": \"200\" ,\"bodyRequest\": \"\" ,\"stackTrace\": \"\" ,\"osVersion\": \"" +escapeJson(osVersion)+ "\", \"deviceModel\": \"" +escapeJson(deviceModel)+ "\", \"sdkVersion\": \""+escapeJson(sdkVersion)+"\", \"clientApp\": \""+escapeJson(clientApp)+"\", \"appVersion\": \""+escapeJson(appVersion)+"\" }";
			JsonPoster jp = new JsonPoster(buildResultUrl());
			jp.post(json);
		} catch (IOException ioException) {
			ioException.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable t){
			t.printStackTrace();
		}
	}

	// Reads the first three "key":"value" pairs of the service's error body
	private ErrorInfo parseServiceError(KeyServiceException e){
		ErrorInfo errorInfo = new ErrorInfo();
		String result = e.responseBody.replace("{","").replace("}","");
		String[] params = result.split(",");
		// Example: {"code":"C","description":"D","cause":"Z"} yields C, D and Z. Fewer than three
		// pairs, a pair without a colon or a null body throws, and doInitKeys catches that.
		String code = params[0].split(":")[1].replace("\"","");
		String description = params[1].split(":")[1].replace("\"","");
		String cause = params[2].split(":")[1].replace("\"","");
		errorInfo.code = code;
		errorInfo.description = description;
		errorInfo.cause = cause;
		return errorInfo;
	}


	@Override
	public String getId() {
		// Takes the provider afresh and sets the current service URL on it before reading the
		// identity.
		DeviceIdProvider deviceConfig = DeviceIdProviderImpl.getInstance(this.app);
		deviceConfig.setBaseUrl(this.serviceUrl);
		return deviceConfig.getIdentity().getId();
	}

	@Override
	public void flush() {

		// Runs the normal init path with a callback whose start does nothing and whose report only
		// logs; it throws HostUrlMissingException under the same condition as requestInit.
		this.requestInit(new ErrorReporter() {
			@Override
			public void start() {
			}

			@Override
			public void report(ErrorInfo error) {
				Log.e(TAG, "<><><><><><><><> Erro ao inicializar chaves <><><><><><><><><><>: " + error);
				Log.e(TAG, error.cause);
			}
		});
	}

	@Override
	public void setBaseUrl(String url) {
		this.serviceUrl = url;
	}

	public boolean hasKeys(){
		return keysStored();
	}

	void doInitKeys(ErrorReporter callback) {

		// Metadata is gathered before the try so the success report and every error report carry
		// the same values; a failed package lookup gives an empty appVersion.
		ApplicationInfo applicationInfo = this.app.getApplicationInfo();
		PackageManager packageManager = this.app.getPackageManager();
		String osVersion = ""+ Build.VERSION.SDK_INT;
		String deviceModel = Build.MODEL;
		String clientApp = (String)packageManager.getApplicationLabel(applicationInfo);
		String appVersion = "";
		try {
			appVersion = packageManager.getPackageInfo( this.app.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException nameNotFoundException) {
			appVersion = "";
		}


		try {
		
			// A key is created only when the helper has none; when one already exists, initFailed
			// keeps whatever value it had before.
			if (!keyStoreHelper.hasKey()) {
				setupKeyStore();
			}

	        // Registration is skipped when a key record for this device and URL is already saved.
	        if (!this.keysStored()) {
	        	CertificateRegistrar registrar = CertificateRegistrar.getInstance(this.app);
	        	registrar.setServiceUrl(this.serviceUrl);


				registrar.register(this.keyStoreHelper.getKeyAlias(), callback, initFailed);
	        }
			
			// start runs only after key setup and any registration succeeded; an exception it
			// throws lands in the generic Exception branch below and is reported as an error.
			callback.start();

				sendSuccessReport(osVersion, deviceModel, "1.2.0", clientApp, appVersion);

        } catch (NoSuchProviderException | NoSuchAlgorithmException | InvalidAlgorithmParameterException |
					 KeyStoreException | CertificateException | IOException | GcsMovKeyException | KeyServiceException e) {
        	StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String stackTrace = sw.toString();
        	Log.e(TAG, String.valueOf(e.getMessage()));
            ErrorInfo errorInfo;
            String statusCode = "";
            String bodyRequest = "";
            // Other errors that name http are reported as the service's too, with an empty reply.
            KeyServiceException serviceError = e instanceof KeyServiceException ? (KeyServiceException) e : new KeyServiceException("");
            // A KeyServiceException, or any listed error whose message contains http, is reported
            // as a service error with code GCS-KS-000; other errors get no code and a frame-list
            // cause.
            if(e instanceof  KeyServiceException || String.valueOf(e.getMessage()).contains("http")) {
                statusCode = serviceError.getDetails();
                bodyRequest = serviceError.getHint();
                try {
                    // Parsing only chooses the description wording: when it succeeds, all three
                    // parsed fields are overwritten, and when it throws, the catch builds the
                    // other text.
                    errorInfo = parseServiceError(serviceError);
                    errorInfo.code = "GCS-KS-000";
                    errorInfo.description = "Erro na resposta do gcs-key-service: " + e.getMessage();

                    errorInfo.cause = serviceError.responseBody;
                }catch (Exception err){
                    errorInfo = new ErrorInfo();
                    errorInfo.code = "GCS-KS-000";
                    errorInfo.description = "Não foi possível inicializar as chaves. Mensagem original: " + e.getMessage();
                    errorInfo.cause = serviceError.responseBody;
                }
            }else{
                errorInfo = new ErrorInfo();
                errorInfo.description = "Não foi possível inicializar as chaves. Mensagem original: " + e.getMessage();
                errorInfo.cause = stackTraceToString(e);
            }

			callback.report(errorInfo);

			// The caller is told first, then the service; sendErrorReport cannot throw.
			sendErrorReport(errorInfo, statusCode, bodyRequest, stackTrace, osVersion, deviceModel, "1.2.0", clientApp, appVersion);

        } catch (Exception e){
            Log.e(TAG, String.valueOf(e.getMessage()));
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.description = "Exceção inesperada ao inicializar chaves: " + e.getMessage();
            errorInfo.cause = stackTraceToString(e);
            callback.report(errorInfo);
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            sendErrorReport(errorInfo, "","", sw.toString(), osVersion, deviceModel, "1.2.0", clientApp, appVersion);
        } catch(Throwable throwable){
            Log.e(TAG, String.valueOf(throwable.getMessage()));
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.description = "#### ## ## Erro inesperado ao inicializar chaves: " + throwable.getMessage();
            errorInfo.cause = stackTraceToString(throwable);
            callback.report(errorInfo);
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            throwable.printStackTrace(pw);

            sendErrorReport(errorInfo,"","", sw.toString(), osVersion, deviceModel, "1.2.0", clientApp, appVersion);
        }
	}

	public synchronized void requestInit(ErrorReporter callback) {

        // A null URL is accepted only when a key record exists; with a null URL, keysStored builds
        // its key with an empty host part.
        if (serviceUrl == null && !hasKeys()) {

			throw new HostUrlMissingException(" A URL do host onde o serviço de chaves está hospedado está nula. Favor chamar o método setKeyServiceUrl como a url correta para inicialização das chaves.");
		}

        // The check and the submit run under this object's lock. The else path calls start on the
        // caller's thread, while the queued path calls back from the worker thread.
        if (!keysStored()) {
			executor.submit(new InitTask(callback));
        } else {
			callback.start();
		}
	}

	/**
	 * Runnable handed to the executor; it carries the caller's callback into doInitKeys on the
	 * worker thread.
	 */
	class InitTask implements Runnable {

		private final ErrorReporter callback;
		
		InitTask(ErrorReporter callback) {
			this.callback = callback;
		}

		@Override
		public void run() {
			doInitKeys(callback);
		}
	}

}
