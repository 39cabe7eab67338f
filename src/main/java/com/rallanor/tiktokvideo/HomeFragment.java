/*
 * Lets the user hand over a TikTok link, fetches that video's page, shows its author, text and
 * cover in a card, and downloads the video file with a progress bar. A link comes from a share
 * intent in onCreate, from the clipboard in onResume, or from the paste button. getURLS cuts the
 * first URL out of that text, and getDataTask fetches the page through getData, which reads the
 * page's embedded __NEXT_DATA__ JSON. The parsed result is kept in the shared dataObject field,
 * which the buttons, setVisibility and DownloadFileFromURL all read. A finished download is stored
 * through DataBaseHelper with a cover saved to private storage, and a badge is set on the download
 * tab.
 */
package com.rallanor.tiktokvideo;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.BasePermissionListener;
import com.tapadoo.alerter.Alerter;

import es.dmoral.toasty.Toasty;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class HomeFragment extends Fragment {

    private ImageView imageViewCover;
    private TextView txt_uniqueId , txt_description , txt_pourcentage;
    private Button btn_watermark , btn_play , btn_share;
    private LinearLayout layoutControl , layoutProgressBar;
    private EditText txtUrl;
    private ProgressDialog progressDialog;
    ProgressBar progressBar;
    /**
     * URLs found in the last link text, in order; only element 0 is ever fetched.
     */
    ArrayList<String> trueLink;
    private ClipboardManager clipboardManager;
    Admob admob = new Admob();
    /**
     * Result of the last fetch that parsed. getDataTask writes it on a worker thread, and the
     * buttons, the download task and setVisibility read it. It stays null until a fetch succeeds.
     */
    DataObject dataObject ;
    /**
     * Set only when the fragment was opened by a shared TikTok link; while it is non-null,
     * onResume skips the clipboard so the shared link is not replaced.
     */
    String urlFromIntent ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps dataObject across rotation, and onCreate is not called
        // again for it, so the share-intent handling below runs once.
        setRetainInstance(true);
        askPermission();
        admob.admobInitialize(getActivity());

        Intent intent = getActivity().getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String action = intent.getAction();
        String type = intent.getType();

        // Verification si l'intent vient d'une autre application ou non

        if (Intent.ACTION_SEND.equals(action) && type != null && "text/plain".equals(type)) {
            String textShared = intent.getStringExtra(Intent.EXTRA_TEXT);
            if(textShared.contains(".tiktok.com/")){
                trueLink = getURLS(textShared);
                if(!trueLink.isEmpty()){
                    urlFromIntent = textShared;
                    // The fetch runs off the main thread, and only the first URL found is used.
                    new getDataTask().execute(trueLink.get(0));
                }
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Clipboard autofill is skipped when a shared link has already started a fetch.
        if(urlFromIntent == null){
            autoSearchLink();
        }
    }

    // Function to verify if app is opened for is used for first time or no

    private void showHowToUse(View view){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean howToUse = preferences.getBoolean("howToUse" , false);
        // The flag is written before the image is shown, so the help image appears only on the
        // first view ever created; commit writes it synchronously.
        if(!howToUse) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("howToUse" , true);
            editor.commit();
            ImageView imageViewHowTo = view.findViewById(R.id.imageViewHowTo);
            imageViewHowTo.setVisibility(View.VISIBLE);
        }
    }


    // From OnCreateView

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container , false);

        Button btn_coller = view.findViewById(R.id.btn_coller);
        // Initialisation des items graphiques

        initViews(view);

        // Préparer le bouton coller lorsque il y'a un URL dans le clip board

        btn_coller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postLink();
            }
        });
        // The button fields are assigned in initViews above, so these listeners can only be
        // attached after that call.
        btn_watermark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toasty.normal(getContext() , R.string.telechargement_en_cours  , Toast.LENGTH_SHORT).show();
                // This button is made visible only after a fetch has filled dataObject (see
                // getDataTask.onPostExecute and setVisibility), so dataObject is set when it is
                // tapped.
                downloadVideoWatermark(dataObject.getVideoUrl());
            }
        });
        btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // play and share sit in layoutControl, which is shown only after
                // DownloadFileFromURL has stored the local path on dataObject.
                playVideo(dataObject);
            }
        });
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareVideo(dataObject);
            }
        });

        return view;
    }



    // Function to search if there is an URL is given on the clipboard using getLinkClipboard function
    // and extract the URL from it using getURLS function

    private void autoSearchLink() {
        // Fills the field and fetches only when the clipboard holds a TikTok link and the field is
        // still empty, so coming back to the fragment does not fetch a link already shown. Any
        // exception is logged and the screen stays as it was.
        try{
            String trueUrl = getLinkClipboard();
            if (trueUrl != null && !trueUrl.isEmpty())
            {
                if(txtUrl.getText().toString() == null || txtUrl.getText().toString().isEmpty()){
                    txtUrl.setText(trueUrl);
                    trueLink = getURLS(trueUrl);
                    new getDataTask().execute(trueLink.get(0));
                }
            }
        }
        catch (Exception e){
            Log.e("e" , e.getMessage());
        }

    }

    // Function pour coller un URL existant dans le clip board

    private void postLink() {

        // Unlike autoSearchLink, this overwrites whatever the field holds and fetches again, even
        // for the same link.
        try {
            String trueUrl = getLinkClipboard();

            // getLinkClipboard gives null for an empty clipboard, a non-text clip and text without
            // a TikTok host alike, so all three get the same alert.
            if(trueUrl == null){
                showAlert(R.string.no_copy_title , R.color.colorPrimary);
            }
            else if (trueUrl.isEmpty())
            {
                showAlert(R.string.correct_url_title , R.color.colorPrimary);
            }else {
                txtUrl.setText(trueUrl);
                trueLink = getURLS(trueUrl);
                new getDataTask().execute(trueLink.get(0));
            }
        }
        catch (Exception e){
            Log.e("e" , e.getMessage());
        }
    }



     // Function to fill the CardView by given data

    private void fillCardView(String uniqueId , String description , Bitmap bitmap){
        txt_uniqueId.setText(uniqueId);
        txt_description.setText(description);
        imageViewCover.setImageBitmap(bitmap);
    }

    void downloadVideoWatermark(String videoUrl){
        if(videoUrl != null) {
            Toasty.normal(getContext(), R.string.telechargement_en_cours).show();
            new DownloadFileFromURL().execute(videoUrl);
        }
    }

    /**
     * Saves the URL in strings[0] into DCIM/TikVideo as v_<millis>.mp4 and reports percent
     * progress. It then has the media scanner index the file, saves the cover and stores both
     * paths in the database. doInBackground returns the video path, or null after any failure.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        private  String uriVideo;
        /**
         * Ends with a dot so the same stem takes "mp4" for the video and "jpeg" for the cover,
         * e.g. "v_123." gives v_123.mp4 and v_123.jpeg.
         */
        private String fileName ;
        private String dirType;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Resetting the bar keeps a second download from starting at the last value, and
            // hiding the button stops another tap from starting a parallel download.
            progressBar.setProgress(0);
            layoutProgressBar.setVisibility(View.VISIBLE);
            btn_watermark.setVisibility(View.GONE);
            admob.showAds();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                fileName = "v_" + System.currentTimeMillis() + ".";
                URL url = new URL(strings[0]);
                // This connection only supplies the Content-Length; the bytes are read through a
                // separate url.openStream() below.
                URLConnection conexion = url.openConnection();
                conexion.connect();
                int lenghtOfFile = conexion.getContentLength();
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // The folder sits in the shared DCIM directory, which needs the storage permission
                // asked for in askPermission; mkdir creates only the last level, TikVideo.
                dirType =  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/TikVideo/";
                uriVideo = dirType + fileName + "mp4" ;

                File file = new File(dirType);
                if(!file.exists()) {
                    file.mkdir();
                }

                OutputStream output = new FileOutputStream(uriVideo);

                // Copies in 1024-byte chunks, and each chunk may publish a new percentage.
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // total is a long, so total * 100 cannot overflow int on large files. For
                    // example, 512000 of 1024000 bytes gives "50".
                    // A server that sends no length gives -1, and then no progress is shown.
                    if(lenghtOfFile > 0) {
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    }
                    output.write(data, 0, count);
                }


                output.flush();
                output.close();
                input.close();

                // Tells the media scanner about the new file so gallery apps list it.
                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + uriVideo)));
                // getCover() is the bitmap decoded by getDataTask; the cover file shares the
                // video's stem.
                String coverUri = saveToInternalStorage(dataObject.getCover() , fileName + "jpeg");

                EntityVideos entityVideos = new EntityVideos(0 , dataObject.getUniqueId() , dataObject.getDescription() , coverUri , uriVideo);
                // From here on, play, share and setVisibility after a rotation use this local path
                // instead of the remote URL.
                dataObject.setUriVideo(uriVideo);
                DataBaseHelper db = new DataBaseHelper(getActivity());
                db.addMedia(entityVideos);
                return uriVideo;

            } catch (Exception e) {
                // Any exception from the download, the scan, the cover save or the database insert
                // ends here, so onPostExecute receives null.
                Log.e("Error: ", e.getMessage());
            }

            return null;
        }

        /**
         * Runs on the UI thread with the string sent by publishProgress, e.g. "50" sets the bar to
         * 50 and shows "50/100"; a value that does not parse is ignored.
         */
        protected void onProgressUpdate(String... progress) {
            // Mettre à jour la barre
            try{
                progressBar.setProgress(Integer.parseInt(progress[0]));
                txt_pourcentage.setText(progress[0] + "/" + "100");
            }catch (Exception e){
            }

        }

        @Override
        protected void onPostExecute(String savedVideo) {

            try{
                layoutProgressBar.setVisibility(View.GONE);
                // doInBackground returns null when the download or the save failed, and the
                // download button is offered again.
                if(savedVideo == null){
                    btn_watermark.setVisibility(View.VISIBLE);
                    Toasty.warning(getContext(), R.string.reessayer , Toast.LENGTH_SHORT).show();
                    return;
                }
                btn_watermark.setVisibility(View.GONE);
                layoutControl.setVisibility(View.VISIBLE);
                // An empty clipboard makes getLinkClipboard return null, so the next onResume does
                // not refill the field with the link just downloaded.
                clipboardManager.setText("");
                // MainActivity.hideBadge clears this badge when the download tab is opened.
                showBadge();
                Toasty.success(getContext(), R.string.telechargement_termine).show();
            }catch (Exception e){
                Log.e("e" , e.getMessage());
            }

        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 75 into the app-private "TikImages" directory, which
     * getDir creates on demand, and returns that file's path for the database's cover field.
     */
    private String saveToInternalStorage(Bitmap bitmapImage , String fileName){
        ContextWrapper cw = new ContextWrapper(getActivity());
        File directory = cw.getDir("TikImages", Context.MODE_PRIVATE);
        File mypath=new File(directory,fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 75, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mypath.toString();
    }

    /**
     * Finds the activity's bottom navigation and shows the badge on the download item; any
     * exception is only logged.
     */
    private void showBadge(){
        try{
            BottomNavigationView navView = getActivity().findViewById(R.id.nav_view);
            BadgeDrawable badgeDrawable = navView.getOrCreateBadge(navView.getMenu().findItem(R.id.navigation_cloud_download).getItemId());
            badgeDrawable.setVisible(true);
        }catch (Exception e){
            Log.e("e" , e.getMessage());
        }
    }

    /**
     * Hands the local file path to PlayerActivity in the URI_VIDEO extra.
     */
    private void playVideo(DataObject dataObject){
        try{
            Intent intent = new Intent(getContext() , PlayerActivity.class);
            intent.putExtra("URI_VIDEO" , dataObject.getUriVideo());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }catch (Exception e){
            Log.e("e" , e.getMessage());
        }
    }

    private void shareVideo(DataObject dataObject){
        try{
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            File file = new File(dataObject.getUriVideo());
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            intent.setType("video/*");
            // The chooser uses the video's description as its title.
            startActivity(Intent.createChooser(intent, dataObject.getDescription()));
        }catch (Exception e){
            Log.e("ERROR" , e.getMessage());
        }
    }


    @NonNull
    public final ArrayList<String> getURLS(String string) {
        ArrayList<String> links = new ArrayList<String>();
        Pattern p = Pattern.compile("\\(?\\b(https?://|www[.]|ftp://)[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]");
        Matcher m = p.matcher(string);
        while(m.find()) {
            String urlStr = m.group();
            if (urlStr.startsWith("(") && urlStr.endsWith(")"))
            {
                urlStr = urlStr.substring(1, urlStr.length() - 1);
            }
            links.add(urlStr);
        }
        return links;
    }

    /**
     * Returns the first item's text only when the primary clip is plain text containing
     * ".tiktok.com/", otherwise null. The result is the whole clip, not just the URL, which is why
     * callers pass it through getURLS.
     */
    public String getLinkClipboard(){
        String link = null;
        // Get the link from clip board
        if (clipboardManager != null)
        {
            ClipDescription clipDescription = clipboardManager.getPrimaryClipDescription();
            if (clipboardManager.hasPrimaryClip() && clipDescription != null)
            {
                if (clipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))
                {
                    ClipData primaryClip = clipboardManager.getPrimaryClip();
                    if (primaryClip != null)
                    {
                        // Read the clipboard text and keep it only if it is a TikTok link
                        link = primaryClip.getItemAt(0).getText().toString();
                        if(link != null && link.contains(".tiktok.com/")){
                            return link;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Fetches the page for strings[0], builds dataObject from the author, the text, the first
     * cover and the first video URL, then fills and shows the card in onPostExecute.
     */
    public class getDataTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... strings) {

            try {
                // doInBackground runs on a worker thread, so showing the dialog has to be posted
                // to the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.show();
                    }
                });
                    JSONObject jsonObject = getData(strings[0]) ;
                    if(jsonObject !=null) {
                        // The author gets an "@" prefix, e.g. uniqueId "abc" becomes "@abc".
                        String author = "@" + jsonObject.getJSONObject("authorInfos").getString("uniqueId");
                        String description = jsonObject.getJSONObject("itemInfos").getString("text");
                        String coverUrl = jsonObject.getJSONObject("itemInfos").getJSONArray("covers").getString(0);
                        URL url = new URL(coverUrl);
                        // The cover is downloaded and decoded here, off the main thread, so
                        // onPostExecute only has to set the bitmap.
                        Bitmap image = BitmapFactory.decodeStream(url.openStream());

                        String video = jsonObject.getJSONObject("itemInfos").getJSONObject("video").getJSONArray("urls").getString(0);

                        // dataObject is replaced only when every field parsed; after a failure it
                        // keeps the previous video.
                        dataObject = new DataObject(author, description, coverUrl, video, image);
                    }
            } catch (IOException e) {
                e.printStackTrace();
                progressDialog.dismiss();
            } catch (JSONException e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The dialog is dismissed whatever the result, so a page without video data does not
            // leave it on screen. The card is shown only when a unique id was parsed.
            progressDialog.dismiss();
            if (dataObject != null && dataObject.getUniqueId() != null) {

                // Hides the first-run help image once a video is shown.
                ImageView imageView = getActivity().findViewById(R.id.imageViewHowTo);
                if(imageView != null){
                    imageView.setVisibility(View.GONE);
                }

                fillCardView(dataObject.getUniqueId(), dataObject.getDescription(), dataObject.getCover());

                RelativeLayout relativeLayout = getActivity().findViewById(R.id.layoutDownload);
                relativeLayout.setVisibility(View.VISIBLE);

                btn_watermark.setVisibility(View.VISIBLE);
                // A newly fetched video brings back the download button and hides play and share
                // from any earlier download.
                layoutControl.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows a two-second alert banner with the error icon; title is a string resource id.
     */
    public void showAlert(int title  , int bgColor) {
        Alerter.create(getActivity())
                .setTitle(getString(title))
                .setIcon(R.drawable.ic_error)
                .setBackgroundColor(bgColor)
                .setDuration(2000)
                .show();
    }

    /**
     * Binds the views and creates the clipboard manager and the progress dialog that the tasks and
     * the clipboard methods use; it runs from onCreateView before any of them are needed.
     */
    private void initViews(View view) {
        txtUrl = view.findViewById(R.id.txtUrl);
        txt_uniqueId = view.findViewById(R.id.txt_uniqueId);
        txt_description = view.findViewById(R.id.txt_description);
        txt_pourcentage = view.findViewById(R.id.txt_pourcentage);
        imageViewCover = view.findViewById(R.id.imageViewCover);
        btn_watermark = view.findViewById(R.id.btn_watermark);
        btn_play = view.findViewById(R.id.btn_play);
        btn_share = view.findViewById(R.id.btn_share);
        progressBar = view.findViewById(R.id.progressBar);
        clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        progressDialog =  new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.verif_url));
        // Not cancelable, so it stays until getDataTask.onPostExecute or a catch in getData
        // dismisses it.
        progressDialog.setCancelable(false);
        layoutControl = view.findViewById(R.id.layoutControl);
        layoutProgressBar = view.findViewById(R.id.layoutProgressBar);
        admob.admobShowAdView(view);
        showHowToUse(view);
        setVisibility(view);
    }

    /**
     * Rebuilds the card from a retained dataObject when the view is created again. A downloaded
     * video shows play and share, a fetched but not downloaded video shows the download button,
     * and with no data the whole download area is hidden.
     */
    private void setVisibility(View view){
        layoutProgressBar.setVisibility(View.GONE);

        if(dataObject != null && dataObject.getUriVideo() != null){
            btn_watermark.setVisibility(View.GONE);
            layoutControl.setVisibility(View.VISIBLE);
            fillCardView(dataObject.getUniqueId() , dataObject.getDescription() , dataObject.getCover());
        }else{
            if(dataObject != null && dataObject.getUniqueId() != null){
                fillCardView(dataObject.getUniqueId() , dataObject.getDescription() , dataObject.getCover());
                btn_watermark.setVisibility(View.VISIBLE);
                layoutControl.setVisibility(View.GONE);
            }else{
                RelativeLayout relativeLayout = view.findViewById(R.id.layoutDownload);
                relativeLayout.setVisibility(View.GONE);
                btn_watermark.setVisibility(View.GONE);
                layoutControl.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Loads the page with Jsoup and reads the JSON in the script element with id __NEXT_DATA__,
     * keeping props.pageProps.videoData. Returns null for a null URL, a page without that script,
     * or a network or JSON error. onPostExecute dismisses the progress dialog in every case.
     */
    JSONObject getData(String url) {
        JSONObject jsonObject = null;
        if (url != null) {
            try {
                //connect jsoup to the site through the url inputted (eg: https://vm.tiktok.com/dsadsa/) and assign to document
                Document document = Jsoup.connect(url).get();

                //get the __NEXT_DATA__ script from document using jsoup
                Element data = document.select("script#__NEXT_DATA__").first();


                if(data != null) {
                    // Jsoup keeps script content as a data node rather than text, so the first
                    // data node gives the raw JSON.
                    String jsonData = data.dataNodes().get(0).toString();

                    //parsing the Json of the script and keeping the video data
                    jsonObject = new JSONObject(jsonData).getJSONObject("props").getJSONObject("pageProps")
                            .getJSONObject("videoData");

                }
            } catch (IOException e) {
                e.printStackTrace();
                progressDialog.dismiss();
            } catch (JSONException e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }
        }

        return jsonObject;
    }


    /**
     * Asks for WRITE_EXTERNAL_STORAGE through Dexter. A grant needs no action, a permanent denial
     * shows an info toast, and when a rationale would be due the request simply continues.
     */
    private void askPermission() {
        Dexter.withContext(getActivity()).withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new BasePermissionListener() {
                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        if (response.isPermanentlyDenied())
                            Toasty.info(getContext(), "You have denied stroage permissions permanently", Toast.LENGTH_LONG, true).show();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Reads the page at strings[0] line by line until the text read so far contains "vid:". It
     * takes the 32 characters after that marker on the current line as an id and returns a URL
     * built from it, or null when no line has the marker or anything fails.
     */
    class DownloadFileFromURNoWatermark extends AsyncTask<String, String, String> {

        String vid ;
        String urlVid ;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                //Connect the URL
                URL url = new URL(strings[0]);
                url.openConnection().connect();
                // Download the HTML Page
                InputStream input = new BufferedInputStream(url.openStream());
                BufferedReader br = new BufferedReader( new InputStreamReader(input, StandardCharsets.UTF_8));
                StringBuilder sb = new StringBuilder();
                String line;
                while (( line = br.readLine()) != null) {
                    sb.append(line);
                    if (sb.toString().contains("vid:")) {
                        int index = line.indexOf("vid:");
                        // e.g. with "vid:" at index 10, the characters at indices 14 to 45 become
                        // the id.
                        vid = line.substring(index+4, index+36);
                        // Construire l'url vers la vidéo
                        urlVid = "https://api.tiktokv.com/aweme/v1/playwm/?video_id=" + vid;
                        input.close();
                        return urlVid;
                    }
                }
                input.close();
            } catch (Exception e) {
                Log.e("Error :",e.getMessage());
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) { }

        @Override
        protected void onPostExecute(String unused) {
            // The warning depends on vid, not on the returned value; vid stays null when no marker
            // was found or reading failed.
            if(vid == null){
                Toasty.warning(getContext(), R.string.reessayer , Toast.LENGTH_SHORT).show();
            }
        }
    }
}
