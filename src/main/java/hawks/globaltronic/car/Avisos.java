/*
 * Shows the signed-in user's notices and keeps the Parse relations avisos (all notices) and
 * avisosNoLeidos (unread ones) in step with what the user does. onCreate fetches the user linked
 * to the current installation, loads both relations one after the other, and marks each notice
 * unread if its object id appears in the second result. Tapping a row shows the full text and
 * removes it from the unread relation, while the swipe-revealed delete button removes it from
 * both. Relation edits stay local until usuario is saved in onPause or onBackPressed.
 */
package hawks.globaltronic.car;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.daimajia.swipe.SwipeLayout;
import com.gc.materialdesign.views.ProgressBarIndeterminate;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;

import io.fabric.sdk.android.Fabric;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Avisos extends AppCompatActivity {
    private  ListView listaAvisos;
    /**
     * Shared with adapterAvisos, which keeps this same list, so adding, clearing or removing here
     * changes what the ListView shows after notifyDataSetChanged.
     */
    private List<Aviso> avisos= new ArrayList<>();
    /**
     * Both relation fields are set only once the user fetch succeeds and stay null until then; the
     * tap and delete handlers depend on them.
     */
    private   ParseRelation<ParseObject> avisosnoleidos;
    private   ParseRelation<ParseObject> avisosRelation;
    private adapterAvisos adapter;
    private  ParseObject usuario;
    private Date ultimo= new Date();
    private ParseInstallation current;
    private SharedPreferences coleccionGrupos;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Orientation, title removal and fullscreen are applied before setContentView, because a
        // window feature requested after the content is set is rejected.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_avisos);
        Fabric.with(this, new Crashlytics());
        try {
            current = ParseInstallation.getCurrentInstallation();
            listaAvisos = findViewById(R.id.listViewAvisos);

            // Fetches the user only if its data isn't loaded yet; the queries and the tap listener
            // are set up inside this callback, after usuario has been assigned.
            current.getParseObject("user").fetchIfNeededInBackground(new GetCallback<ParseObject>() {
               @Override
                public void done(ParseObject object, ParseException e) {
                    // On a failed fetch usuario stays null, so the later saves in onPause and
                    // onBackPressed throw and are caught and logged.
                    if (e != null) {
                        findViewById(R.id.progressAvisos).setVisibility(View.GONE);
                        Toast.makeText(Avisos.this, R.string.text_toast_fail_connection, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    usuario = object;
                    avisosnoleidos  = usuario.getRelation("avisosNoLeidos");
                    avisosRelation=usuario.getRelation("avisos");
                    try {
                        final ProgressBarIndeterminate progress = findViewById(R.id.progressAvisos);
                        ParseQuery<ParseObject> query = usuario.getRelation("avisos").getQuery();
                        // Each query returns at most 1000 notices, newest first.
                        query.setLimit(1000);
                        query.orderByDescending("createdAt");

                        query.findInBackground(new FindCallback<ParseObject>() {

                            @Override
                            public void done(final List<ParseObject> objects, final ParseException e) {

                                // The unread query starts only after the first one completes, so
                                // both results are in hand together when marking; the first result
                                // reaches this callback through the final objects parameter.
                                ParseQuery<ParseObject> query = usuario.getRelation("avisosNoLeidos").getQuery();
                                query.setLimit(1000);
                                query.orderByDescending("createdAt");
                                query.findInBackground(new FindCallback<ParseObject>() {
                                    @Override
                                    public void done(List<ParseObject> objectsnoLeidos, ParseException e) {
                                        // This callback's own error is the unread query's; a failed
                                        // first query leaves objects null.
                                        if (e == null && objects != null) {
                                            progress.setVisibility(View.GONE);
                                            // Clearing first keeps the list equal to this result
                                            // alone.
                                            avisos.clear();

                                            Log.e("lala", objects.size() + " mas en background");
                                            // Every notice starts as read and is flipped when any
                                            // unread entry has the same object id; avisos.get(i)
                                            // is the one just added because the list is filled in
                                            // the same order as objects. Example: all = [A, B, C],
                                            // unread = [B] marks only B. The scan costs all ×
                                            // unread comparisons.
                                            for (int i = 0; i < objects.size(); i++) {
                                                avisos.add(new Aviso(objects.get(i).getString("text"), objects.get(i).getCreatedAt(), true
                                                        , objects.get(i).getString("url"),objects.get(i).getObjectId(),objects.get(i)));
                                                for(int ni=0; ni<objectsnoLeidos.size();ni++){
                                                     if(objects.get(i).getObjectId().equals(objectsnoLeidos.get(ni).getObjectId())){
                                                         avisos.get(i).setLeido(false);
                                                     }
                                                 }

                                            }

                                            // A new adapter is built on every successful load and
                                            // wraps the avisos list itself.
                                            adapter = new adapterAvisos(Avisos.this, avisos);
                                            listaAvisos.setAdapter(adapter);

                                        } else {
                                            progress.setVisibility(View.GONE);
                                            Toast.makeText(Avisos.this, R.string.text_toast_fail_connection, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });





                            }
                        });

                    } catch (Exception err) {
                        Log.e("E", err.toString());
                    }
                    listaAvisos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                            // adapter.avisos is the same list as avisos, so the row and the dialog
                            // below refer to the same notice.
                            adapter.avisos.get(position).setLeido(true);
                            adapter.notifyDataSetChanged();
                            AlertDialog.Builder builder = new AlertDialog.Builder(Avisos.this);
                            LayoutInflater inflater = LayoutInflater.from(Avisos.this);
                            View layout = inflater.inflate(R.layout.mensajeavisos, null);
                            TextView mensaje=layout.findViewById(R.id.textViewMensajeCompleto);
                            mensaje.setText(avisos.get(position).getText());


                                builder.setTitle(R.string.messege);

                            builder.setView(layout);
                            // The dialog can only be closed through its buttons.
                            builder.setCancelable(false);


                            // leido was set to true at the start of this handler, so this test
                            // passes on every tap and the notice's object is removed from the
                            // unread relation each time.
                            if(avisos.get(position).getLeido())
                            {
                                Log.e("lala","no esta leido");
                                avisosnoleidos.remove(avisos.get(position).getObject());

                            }
                            // The visit button is added only when the notice has a URL.
                            if(avisos.get(position).getURL()!=null)
                            {

                                builder.setNeutralButton(R.string.visit_page, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {


                                        // ACTION_VIEW opens the URL in whatever app handles it; if
                                        // starting it throws, for example when no app can handle
                                        // it, a toast is shown instead.
                                        try {
                                            Uri webpage = Uri.parse(avisos.get(position).getURL());
                                            Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
                                            startActivity(myIntent);
                                        } catch (Exception e) {
                                            Toast.makeText(getApplicationContext(), R.string.not_find_browser,
                                                    Toast.LENGTH_SHORT).show();

                                        }


                                        dialog.dismiss();
                                    }
                                });

                            }
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();

                                }
                            });
                            builder.show();
                        }
                    });




                }

            });





        }
        catch (Exception e){}
    }


    @Override
    protected void onPause() {
        try {

            // Saving the user pushes the relation changes made on this screen; a null usuario
            // throws here and is only logged.
            usuario.saveInBackground();


        } catch (Exception e) {
            Log.e("error", e.toString());
        }
        // Leaving the screen in any way ends it, so coming back needs a fresh launch and a fresh
        // load.
        finish();
        super.onPause();

    }

    @Override
    protected void onDestroy(){

        super.onDestroy();



    }
    @Override
    public void onBackPressed() {
        try {

            usuario.saveInBackground();


        } catch (Exception e) {
            Log.e("error", e.toString());
        }
        // Hands the launching intent back with BadgeAvisos set to "si" and RESULT_OK; finish then
        // leads to onPause, which saves usuario again.
        Intent resultado=getIntent();
        resultado.putExtra("BadgeAvisos","si");
        setResult(RESULT_OK, resultado);

        finish();

    }




    /**
     * Binds each Aviso to a recycled itemavisos row: message, formatted creation time, an unread
     * marker and a swipe-revealed delete button.
     */
    private class adapterAvisos extends ArrayAdapter<Aviso> {

        private Context context;

        private DateFormat format;
        /**
         * Set in the constructor to the same list passed to super, so this adapter and
         * ArrayAdapter read one list.
         */
        public List<Aviso> avisos = new ArrayList<>();

        public adapterAvisos(Context context, List<Aviso> avisos) {
            super(context, 0, avisos);
            this.context = context;
            this.avisos = avisos;
            // Gives full weekday and month names, two-digit day and 12-hour time with an AM/PM
            // marker, in the device's default locale.
            format = new SimpleDateFormat("EEEE, MMMM dd, hh:mm a");
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder=null;
            // Check if an existing view is being reused, otherwise inflate the view
            LayoutInflater mInflater = LayoutInflater.from(context);

            // A row is inflated only when there is none to reuse; its ViewHolder is stored as the
            // tag so recycled rows skip the findViewById lookups.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.itemavisos, parent, false);
                mViewHolder = new ViewHolder(convertView);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            Aviso aviso = avisos.get(position);


            if (aviso.getLeido()) {
                // INVISIBLE rather than GONE keeps the marker's space, so read and unread rows
                // line up.
                mViewHolder.leido.setVisibility(View.INVISIBLE);

            } else {
                mViewHolder.leido.setVisibility(View.VISIBLE);

            }

            mViewHolder.mensaje.setText(aviso.getText());
            mViewHolder.fecha.setText(format.format(aviso.getCreateAt()));

            // The listener is rebuilt on each bind, so after a removal and notifyDataSetChanged
            // each redrawn row holds its current position.
            mViewHolder.btnDelete.setOnClickListener(onDeleteListener(position,mViewHolder));



            return convertView;
        }

        private View.OnClickListener onDeleteListener(final int position,final ViewHolder holder){
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Removes the notice from the all-notices relation and, if still unread, from
                    // the unread one, then drops it from the shared list; the server sees this
                    // only when usuario is saved.
                    avisosRelation.remove(avisos.get(position).getObject());
                    if(!avisos.get(position).getLeido()){
                        avisosnoleidos.remove(avisos.get(position).getObject());
                    }

                    avisos.remove(position);
                    // Closes the pulled-out row before the list redraws.
                    holder.swipeLayout.close();
                    adapter.notifyDataSetChanged();
                }
            };
        }
        private class ViewHolder{
            private TextView mensaje;
            private TextView fecha;
            private ImageView leido;
            private View btnDelete;
            private SwipeLayout swipeLayout;


            public ViewHolder(View item){
                swipeLayout= item.findViewById(R.id.swipe_layout);
                btnDelete= item.findViewById(R.id.bottom_wrapper);
                mensaje =item.findViewById(R.id.textViewMensajeAviso);
                fecha =item.findViewById(R.id.textViewMensajeFecha);

                leido=item.findViewById(R.id.imageViewNoLeido);
                swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            }
        }
    }
}
