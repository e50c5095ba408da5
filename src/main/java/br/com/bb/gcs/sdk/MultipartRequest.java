/*
 * Streams a multipart/form-data POST. The constructor opens the connection and its output stream,
 * each addCertificate or addField call writes one part straight to the stream, and finish writes
 * the closing boundary and reads the reply. Calls must follow that order, and finish can run only
 * once because it closes the writer. Text goes through a UTF-8 PrintWriter while certificate bytes
 * go directly to the underlying stream, so the writer is flushed before and after each raw write
 * to keep the parts in sequence.
 */
package br.com.bb.gcs.sdk;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.List;

public class MultipartRequest{
	private final String charset;
	private final String boundary;
	private HttpURLConnection connection;
	private OutputStream outputStream;
	private PrintWriter writer;
    
    public MultipartRequest(String requestURL, String deviceId) throws IOException{
        charset = "UTF-8";

        boundary = "X-BB-GCS-MOV-SDK-BOUNDARY";
 
        URL urlObject=new URL(requestURL);
        connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(urlObject.openConnection());
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestProperty(
                "Content-Type",
                "multipart/form-data; boundary=" + boundary);

        connection.setRequestProperty("Accept", "*/*");
		// The device id travels as a request header rather than as a form field.
		connection.setRequestProperty("X-Id-Dispositivo", deviceId);

        // Getting the output stream connects, so every request property must be set above this
        // line.
        this.outputStream = connection.getOutputStream();
		// Auto-flush applies only to println, printf and format, so the append calls below need
		// explicit flushes.
		this.writer = new PrintWriter( new OutputStreamWriter(this.outputStream, charset), true);
    }
 
    public void addCertificate(String name, Certificate cert) throws IOException, CertificateEncodingException{
        String fileName = name + ".der";

		this.writer.append("--" + boundary).append("\r\n");
		this.writer.append("Content-Disposition: form-data; name=\"" + name
				+ "\"; filename=\"" + fileName + "\"").append("\r\n");
		this.writer.append(
				"Content-Type: application/x-x509-ca-cert").append("\r\n");
		// Content-Length is the byte count of the certificate's encoded form.
		this.writer.append("Content-Length: " + cert.getEncoded().length).append("\r\n");
		this.writer.append("Content-Transfer-Encoding: binary").append("\r\n");
		this.writer.append("\r\n");
		this.writer.flush();

		this.outputStream.write(cert.getEncoded());
		this.outputStream.flush();

		this.writer.append("\r\n");
		this.writer.flush();
    }
     
    public void addField(String name, String value) {
		this.writer.append("--" + boundary).append("\r\n");
		this.writer.append(
				"Content-Disposition: form-data; name=\"" + name + "\"")
				.append("\r\n");
		this.writer.append("Content-Type: text/plain; charset=" + charset).append(
				"\r\n");
		this.writer.append("\r\n");
		this.writer.append(value).append("\r\n");
		this.writer.flush();
    }
 
    public List<String> finish() throws KeyServiceException, IOException {
        List<String> response = new ArrayList<String>();
 
        // An extra line break comes before the closing boundary, which ends with two dashes.
        this.writer.append("\r\n").flush();
        this.writer.append("--" + boundary + "--")
				.append("\r\n");
        this.writer.close();
         
        int status = connection.getResponseCode();
		// Only status 200 counts as success; any other code, including other 2xx codes, throws
		// after the error body is read.
		if (status == HttpURLConnection.HTTP_OK) {
            // Lines are decoded with the platform default charset and returned without line
            // terminators.
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));
            String line = null;
            while ((line= reader.readLine()) != null) {
                response.add(line);
            }
            reader.close();
            connection.disconnect();

        } else {
            // A reply with no body has no error stream; it reads as empty.
            InputStream errorStream = connection.getErrorStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    errorStream != null ? errorStream : new ByteArrayInputStream(new byte[0])));
            String line = null;
            while ((line= reader.readLine()) != null) {
                response.add(line);
            }
            reader.close();
            connection.disconnect();

            // The first error line becomes the message; an empty error body gives an empty one.
            throw new KeyServiceException(response.isEmpty() ? "" : response.get(0));
        }
 
        return response;
    }
}
