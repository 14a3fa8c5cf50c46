/*
 * Runs the community screen, where a user lists their vehicle for sale or opens the buying screen.
 * Tapping sell first asks Parse for a "Comunidad" entry from this user, tracker and app created in
 * the last month. If one exists, the user may delete it. If none is found, the vehicle details are
 * fetched over HTTP to fill the sell dialog. Tapping the photo launches the camera, and
 * onActivityResult compresses and uploads the picture as a ParseFile. Publishing needs that upload
 * to have finished, because the shared fields file and uploadPicture carry it between the camera
 * result and the publish button.
 */
package hawks.globaltronic.car;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.parse.DeleteCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ProgressCallback;
import com.parse.SaveCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Comunidad extends AppCompatActivity {

    private ImageView foto;
    private TextView ano, marca, modelo, color;
    private ProgressBar upload;
    /**
     * Set to false when an upload starts and to true only when the ParseFile save succeeds; the
     * publish button refuses to publish while it is false.
     */
    private Boolean uploadPicture = false;
    private EditText precio;
    /**
     * Camera target of the latest capture; it is deleted once its compressed copy has been read.
     */
    private File fileFullSize;
    private TextView textImagen;
    /**
     * The most recently uploaded picture, attached under "picture" when the listing is saved.
     */
    private ParseFile file;
    /**
     * File URI handed to the camera as EXTRA_OUTPUT and read back in onActivityResult; being
     * static, it is shared by every instance of this activity.
     */
    static Uri capturedImageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comunidad);



        final CardView buttonSell = findViewById(R.id.button_sell);

        final CardView buttonBuy=findViewById(R.id.button_buy);

        // Create custom dialog object
        final Dialog sell = new Dialog(this);
        // The sell dialog is built once per onCreate and reused by each tap on sell; being
        // non-cancelable, it closes only through its own buttons.
        sell.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sell.setContentView(R.layout.sell_car_menu);
        try {
            // Any exception here is ignored, and the dialog keeps its default window background.
            sell.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }catch (Exception e)
        {

        }
        sell.setCancelable(false);
        sell.setCanceledOnTouchOutside(false);

        buttonBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Comunidad.this,Compra.class);
                startActivity(intent);



            }
        });

        // Supplies the "user" and "trackid" extras used both to find an existing listing and to
        // fill a new one.
        final Intent data = getIntent();

        // Looked up in the dialog's content, not the activity layout, so these views exist before
        // the dialog is first shown.
        Button buttonPublicar = sell.findViewById(R.id.buttonPublicar);
        Button buttonCancel = sell.findViewById(R.id.buttonCancel);
        foto = sell.findViewById(R.id.imageViewVenta);
        textImagen = sell.findViewById(R.id.textViewMensajeUploadFoto);

        color = sell.findViewById(R.id.textViewColorVenta);
        modelo = sell.findViewById(R.id.textViewModeloVenta);
        marca = sell.findViewById(R.id.textViewMarcaVenta);
        precio = sell.findViewById(R.id.editTextPrecio);
        ano = sell.findViewById(R.id.textViewAnoVenta);
        upload = sell.findViewById(R.id.progressBarUploadFoto);

        buttonSell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final dialogLoading dialogLoading = new dialogLoading(Comunidad.this,"Cargando.");

                Calendar c = Calendar.getInstance();
                // Listings older than one month fall outside the query, so the same vehicle can be
                // published again without deleting the old entry.
                c.add(Calendar.MONTH, -1);
                Date oneMonthAgo = c.getTime();
                ParseQuery<ParseObject> query = ParseQuery.getQuery("Comunidad");
                // With descending createdAt, getFirstInBackground returns the newest matching
                // listing.
                query.addDescendingOrder("createdAt");
                query.whereGreaterThan("createdAt", oneMonthAgo);
                query.whereEqualTo("user", data.getStringExtra("user"));
                query.whereEqualTo("trackid", data.getStringExtra("trackid"));
                // Entries saved under another app name are not matched.
                query.whereEqualTo("app", getString(R.string.app_name));
                dialogLoading.show();
                query.getFirstInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(final ParseObject object, ParseException e) {

                        // Only the "no results" error that getFirstInBackground reports treats the
                        // vehicle as unpublished; any other error is shown.
                        if (e == null) {

                            dialogLoading.dismiss();
                            AlertDialog.Builder builder = new AlertDialog.Builder(Comunidad.this);
                            builder.setTitle("Aviso");
                            builder.setMessage("Ya tiene este vehículo publicado, para republicarlo seleccione Borrar Publicación");

                            // Deletes the newest matching listing found by the query.
                            builder.setPositiveButton("Borrar Publicación", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialogLoading.show();
                                    // Deleting does not reopen the sell dialog. The user has to
                                    // tap sell again.
                                    object.deleteInBackground(new DeleteCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            dialogLoading.dismiss();
                                            if (e == null)
                                                Toast.makeText(getApplicationContext(), "Publicación borrada con exito, puede republicar.", Toast.LENGTH_LONG).show();
                                            else
                                                Toast.makeText(getApplicationContext(), "Error en la conexión, intente mas tarde..", Toast.LENGTH_LONG).show();
                                        }
                                    });

                                }
                            });
                            builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                            builder.show();
                        }else if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {

                            AsyncHttpClient client_vehicle = new AsyncHttpClient();
                            // The tracker id is URI-encoded before being appended as a query
                            // parameter.
                            client_vehicle.get(getString(R.string.vehicle_info_url) + "?method=getVehicleInfoByTrackID&trackID=" + Uri.encode(data.getStringExtra("trackid")), new JsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response) {
                                    super.onSuccess(statusCode, headers, response);

                                    // optString gives "" for a missing key, so a reply without
                                    // "response" is treated as success.
                                    if (!response.optString("response").equals("error")) {
                                        try {
                                            // Capitalises the first letter and lowercases the
                                            // rest, e.g. "RED" becomes "Red"; if any key is
                                            // missing, the JSONException stops the remaining
                                            // fields from being set, but the dialog still opens.
                                            color.setText(response.getString("vehicleColor").substring(0, 1).toUpperCase() + response.getString("vehicleColor").substring(1).toLowerCase());
                                            modelo.setText(response.getString("vehicleModel").substring(0, 1).toUpperCase() + response.getString("vehicleModel").substring(1).toLowerCase());
                                            marca.setText(response.getString("vehicleManufacturer").substring(0, 1).toUpperCase() + response.getString("vehicleManufacturer").substring(1).toLowerCase());
                                            // The year stays text here; publishing parses it back
                                            // with Integer.valueOf.
                                            ano.setText(response.getString("vehicleYear").toLowerCase());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        dialogLoading.dismiss();
                                        sell.show();

                                    } else {
                                        dialogLoading.dismiss();
                                        Toast.makeText(getApplicationContext(), "Error en los datos del vehículo.", Toast.LENGTH_LONG).show();
                                    }



                                }

                                @Override
                                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                    // Only this JSONObject overload of onFailure is overridden.
                                    super.onFailure(statusCode, headers, throwable, errorResponse);
                                    dialogLoading.dismiss();
                                    Toast.makeText(getApplicationContext(), "Error en la conexión, intente mas tarde..", Toast.LENGTH_LONG).show();
                                }
                            });



                        } else {
                            dialogLoading.dismiss();
                            Toast.makeText(getApplicationContext(), "Error en la conexión, intente mas tarde..", Toast.LENGTH_LONG).show();
                        }
                    }
                });

            }
        });

        foto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                //create a file to write bitmap data

                fileFullSize = new File(Environment.getExternalStorageDirectory(), cal.getTimeInMillis() + ".jpg");

                // Either branch leaves an empty file at the path: a leftover file with the same
                // name is deleted and then recreated.
                if (!fileFullSize.exists()) {
                    try {
                        fileFullSize.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                else{
                    fileFullSize.delete();
                    try {
                        fileFullSize.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                capturedImageUri = Uri.fromFile(fileFullSize);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);
                // Request code 23 is the one onActivityResult checks for.
                startActivityForResult(intent, 23);
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the dialog's photo preview is reset; uploadPicture and file keep their
                // values, so a photo uploaded earlier still counts when the dialog reopens.
                sell.cancel();
                textImagen.setVisibility(View.VISIBLE);
                foto.setImageResource(R.drawable.ic_camera_enhance);
            }
        });

        buttonPublicar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final  dialogLoading  dialogLoading= new  dialogLoading(Comunidad.this,"Publicando.");

                // Checks run in order: a finished photo upload, then a non-empty price, then a
                // price above 1; each failure shows its own message and publishes nothing.
                if( uploadPicture ) {
                    if(precio.getText().length()>0) {

                        // "1" is rejected because it is not greater than 1, while "1.5" passes.
                        if(Float.valueOf(precio.getText().toString())>1) {
                            dialogLoading.show();

                            ParseObject parseObject = new ParseObject("Comunidad");
                            // Parses the year text that the vehicle-info reply put into the view.
                            parseObject.put("year", Integer.valueOf(ano.getText().toString()));
                            // Stored lowercased, undoing the capitalisation used for display.
                            parseObject.put("color", color.getText().toString().toLowerCase());
                            parseObject.put("model", modelo.getText().toString().toLowerCase());
                            parseObject.put("brand", marca.getText().toString().toLowerCase());
                            parseObject.put("picture", file);
                            parseObject.put("app", getString(R.string.app_name));
                            parseObject.put("offer", false);
                            parseObject.put("user", data.getStringExtra("user"));
                            parseObject.put("trackid", data.getStringExtra("trackid"));
                            // Decimals such as "2.5" pass the float check above and are kept.
                            parseObject.put("price", Double.valueOf(precio.getText().toString()));
                            // The form is reset only on success; after a failure the photo and
                            // price are kept for the next attempt.
                            parseObject.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    dialogLoading.dismiss();
                                    if (e != null) {
                                        Toast.makeText(getApplicationContext(), "Error en la conexión, intente mas tarde..", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    foto.setImageResource(R.drawable.ic_camera_enhance);
                                    textImagen.setVisibility(View.VISIBLE);
                                    precio.setText("");
                                    Toast.makeText(getApplicationContext(), "Se a publicado correctamente su vehículo para la venta en la Comunidad.", Toast.LENGTH_LONG).show();
                                }
                            });

                            // The dialog is dismissed right away, before the save finishes; the
                            // callback runs afterwards.
                            sell.dismiss();
                        }else{
                            Toast.makeText(getApplicationContext(), "El precio tiene que ser mayor a 1.", Toast.LENGTH_LONG).show();
                        }

                    }else{
                        Toast.makeText(getApplicationContext(), "Tiene que ingresar un precio para el vehículo.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Tiene que capturar una imagen del vehículo para publicar.", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Turns the captured photo into a compressed JPEG, shows it, and uploads it as a ParseFile,
     * leaving uploadPicture true only once that upload succeeds.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result but RESULT_CANCELED is accepted.
        if (requestCode == 23 && resultCode != RESULT_CANCELED) {
            // Some camera apps return a null intent when EXTRA_OUTPUT is given; the photo is read
            // from the file given to the camera.
            if (capturedImageUri != null) {

                try {
                    // Returns the path of a new compressed JPEG under "<app_name>/Images"; the
                    // camera file is left as captured.
                    String file_final = compressImage(capturedImageUri.getPath());

                    // The same file feeds both the preview bitmap and the uploaded bytes, so the
                    // compressed image is uploaded, not the original.
                    final Uri uri = Uri.parse("file://" + file_final);
                    final Bitmap bitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), uri);
                    InputStream iStream = getContentResolver().openInputStream(uri);
                    byte[] inputData = getBytes(iStream);
                    iStream.close();

                    //delete the temporary file
                    fileFullSize.delete();

                    Calendar calendar = Calendar.getInstance();
                    // Blocks publishing while this upload is in flight, even if an earlier photo
                    // had uploaded.
                    uploadPicture = false;
                    file = new ParseFile(calendar.getTimeInMillis() + ".jpg", inputData);
                    upload.setVisibility(View.VISIBLE);
                    file.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            // On failure the progress bar stays visible and uploadPicture stays
                            // false, so the user must capture a photo again.
                            if (e == null) {
                                upload.setVisibility(View.GONE);
                                uploadPicture = true;
                                textImagen.setVisibility(View.GONE);
                                foto.setImageBitmap(bitmap);

                            } else {
                                Toast.makeText(getApplicationContext(), "Hubo un error subiendo la imagen, por favor intente mas tarde.", Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new ProgressCallback() {
                        @Override
                        public void done(Integer integer) {
                            // Parse reports the upload progress as a percentage.
                            upload.setProgress(integer);
                        }
                    });

                } catch (FileNotFoundException e) {
                    // If an exception is thrown before the upload starts, it is only printed and
                    // uploadPicture keeps its earlier value.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Reads the stream to its end in 1024-byte chunks and returns all bytes; an empty stream gives
     * an empty array, and the stream is left open for the caller to close.
     */
    public byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    public String getFilename() {
        // Creates "<external storage>/<app_name>/Images" on first use.
        File file = new File(Environment.getExternalStorageDirectory().getPath(), getString(R.string.app_name) +"/Images");
        if (!file.exists()) {
            file.mkdirs();
        }
        // Each call gives a new millisecond-stamped ".jpg" path in that folder.
        return file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";

    }

    /**
     * Picks the bitmap decode subsampling factor. It starts from the smaller of the rounded height
     * and width ratios, then increases it until the decoded pixel count is at most twice
     * reqWidth*reqHeight. Example: a 4000x3000 source with target 960x720 gives ratios
     * round(4.17)=4 for both, so 4; then 12,000,000/16 = 750,000 is within 1,382,400, so 4 is
     * returned.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / reqHeight);
            final int widthRatio = Math.round((float) width / reqWidth);


            // Using the smaller ratio keeps the decoded image at least as large as the target in
            // one dimension.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        final float totalPixels = width * height;
        final float maxTotalPixels = reqWidth * reqHeight * 2;

        while (totalPixels / (inSampleSize * inSampleSize) > maxTotalPixels) {
            inSampleSize++;
        }

        return inSampleSize;


    }

    /**
     * When the resolver returns no cursor, the URI's own path is used; otherwise the DATA column
     * of the first row is returned.
     */
    private String getRealPathFromURI(String contentURI) {
        Uri contentUri = Uri.parse(contentURI);
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            return cursor.getString(index);
        }
    }



    /**
     * Shrinks the photo at imagePath to fit 1280 wide by 720 high and keeps its aspect ratio. It
     * then applies the EXIF rotation, writes the result as a JPEG at quality 80 to a new file from
     * getFilename, and returns that file's path.
     */
    public String compressImage(String imagePath) {
        String filePath = getRealPathFromURI(imagePath);
        Bitmap scaledBitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();

//      by setting this field as true, the actual bitmap pixels are not loaded in the memory. Just the bounds are loaded. If
//      you try the use the bitmap here, you will get null.
        options.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;

//      max Height and width values of the compressed image is taken as 720x1280

        float maxHeight = 720.0f;
        float maxWidth = 1280.0f;
        // Example: a 4000x3000 photo has imgRatio 1.33, below the 1.78 of the maximum, so it is
        // fitted by height: width becomes 720/3000*4000 = 960 and height becomes 720.
        float imgRatio = (float) actualWidth / actualHeight;
        float maxRatio = maxWidth / maxHeight;


//      width and height values are set maintaining the aspect ratio of the image

        if (actualHeight > maxHeight || actualWidth > maxWidth) {

            if (imgRatio < maxRatio) {
                actualWidth = (int) (maxHeight / actualHeight * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (imgRatio > maxRatio) {
                actualHeight = (int) (maxWidth / actualWidth * actualHeight);
                actualWidth = (int) maxWidth;
            } else {

                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;
            }

        }

//      setting inSampleSize value allows to load a scaled down version of the original image


        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);
//      inJustDecodeBounds set to false to load the actual bitmap
        options.inJustDecodeBounds = false;

//      this options allow android to claim the bitmap memory if it runs low on memory
        options.inPurgeable = true;
        options.inInputShareable = true;
        // A 16 KB scratch buffer for the decoder to use.
        options.inTempStorage = new byte[16 * 1024];

        try {
//          load the bitmap from its path
            bmp = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        try {
            // Blank target canvas at the exact fitted size; the subsampled bitmap is scaled onto
            // it below.
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        // After the real decode, outWidth and outHeight hold the subsampled size, e.g. 1000x750
        // for the 4000x3000 example, so ratioX = 960/1000 = 0.96 maps it onto the target.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        // Drawing the bitmap centred lets the centre-anchored scale fill the whole canvas.
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

//      check the rotation of the image and display it properly
        ExifInterface exif;
        try {
            exif = new ExifInterface(filePath);

            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Log.d("EXIF", "Exif: " + orientation);
            Matrix matrix = new Matrix();
            // Orientations other than these three leave the identity matrix.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
                Log.d("EXIF", "Exif: " + orientation);
            }
            // The rotated copy replaces scaledBitmap, so width and height swap for 90 and 270
            // degrees; the final true turns on filtering.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(),
                    matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        FileOutputStream out = null;
        String filename = getFilename();
        try {
            out = new FileOutputStream(filename);

//          write the compressed bitmap at the destination specified by filename.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        // The path is returned whether or not the write succeeded, because an IOException is only
        // printed.
        return filename;

    }
}
