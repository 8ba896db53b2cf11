/*
 * Downloads one URL to a local file on a background thread and reports to a DownloadListener.
 * onPreExecute builds the HTTP client with 45-second connect and read timeouts and with redirects
 * enabled. doInBackground then runs download, which on HTTP 200 reads Content-Length, recreates
 * the target file and copies the body in 4 KB chunks, publishing progress after each chunk. The
 * listener, set through setListener before execute, receives percent updates and then either
 * onComplete with the success flag or onCancelled. Once the request is attempted, the client is
 * closed in the finally block.
 */
package com.lornerex.gamestrategy.update;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

//文件下载类
public class FileDownloadTask extends AsyncTask<Void, Void, Boolean>
{
    private Context context;

    private HttpClientFactory httpClient;

    private DownloadListener listener;

    private String url;

    private String filePath;

    /**
     * Counts the bytes written so far; reportProgress divides it by totalBytes.
     */
    private long downloadedBytes = 0;

    /**
     * Stays 0 when the response has no Content-Length, and then every progress report is 0.
     */
    private long totalBytes = 0;

    public FileDownloadTask(Context context, String url, String filePath)
    {
        this.context = context;
        this.url = url;
        this.filePath = filePath;
    }

    private File prepareFile() throws IOException
    {
        File file = new File(filePath);
        // Any earlier file at the path is deleted, so each download starts from an empty file.
        if (file.exists())
        {
            file.delete();
        }

        file.getParentFile().mkdirs();

        file.createNewFile();
        return file;
    }

    private void copyStream(InputStream inputStream, FileOutputStream fos) throws IOException
    {

        byte[] buf = new byte[4096];
        int length = 0;
        while ((length = inputStream.read(buf)) != -1)
        {
            // Checking for cancellation on every chunk lets cancel stop the copy without reading
            // the whole body.
            if (isCancelled())
            {
                break;
            }
            fos.write(buf, 0, length);
            fos.flush();
            downloadedBytes += length;
            // progress reaches the listener on the UI thread, through onProgressUpdate
            publishProgress();
        }
        if (isCancelled())
        {
            // Throwing here skips success = true in download, so the result stays false.
            throw new IOException("download cancled");
        }
        else
        {
            // After a complete read, the counter is set to the declared total.
            downloadedBytes = totalBytes;
        }

    }

    protected Boolean download(Void... params)
    {

        HttpGet httpGet = new HttpGet(url);
        boolean success = false;
        try
        {
            // httpClient is created in onPreExecute, which AsyncTask runs before doInBackground.
            HttpResponse response = httpClient.execute(httpGet);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
            {

                // The header can be absent, for example with chunked transfer encoding; totalBytes
                // then stays 0.
                Header header = response.getFirstHeader("Content-Length");

                if (header != null)
                {
                    totalBytes = Long.parseLong(header.getValue());
                }

                InputStream inputStream = response.getEntity().getContent();
                File file = prepareFile();
                FileOutputStream fos = new FileOutputStream(file);
                copyStream(inputStream, fos);
                inputStream.close();
                fos.close();
                success = true;
            }
        }
        catch (Exception exception)
        {
            // Any exception, including the cancellation IOException, gives a false result instead
            // of propagating.
            exception.printStackTrace();
        }
        finally
        {
            httpClient.close();
        }

        return success;
    }

    public void setListener(DownloadListener listener)
    {
        this.listener = listener;
    }

    protected void handleCancelled(Boolean result)
    {
        if (listener != null)
        {
            listener.onCancelled();
        }
    }

    protected void handleResult(Boolean result)
    {
        if (listener != null)
        {
            listener.onComplete(result);
        }
    }

    protected void reportProgress(Void... progress)
    {
        // Example: 1,024,000 of 2,048,000 bytes gives 100 * 1024000 / 2048000 = 50. Multiplying as
        // long before dividing avoids overflow and avoids truncating to 0.
        int percent = totalBytes > 0 ? (int) (100L * downloadedBytes / totalBytes) : 0;
        if (listener != null)
        {
            listener.onProgress(percent);
        }
    }

    @Override
    protected void onPreExecute()
    {
        httpClient = HttpClientFactory.newInstance(null, context);
        HttpParams httpParams = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 45000);
        HttpConnectionParams.setSoTimeout(httpParams, 45000);
        HttpClientParams.setRedirecting(httpParams, true);
    }

    @Override
    protected void onCancelled(Boolean result)
    {
        // After cancel, AsyncTask calls this instead of onPostExecute, so the listener gets
        // onCancelled and never onComplete.
        handleCancelled(result);
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        handleResult(result);
    }

    @Override
    protected void onProgressUpdate(Void... progress)
    {
        reportProgress(progress);
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        return download(params);
    }

}
