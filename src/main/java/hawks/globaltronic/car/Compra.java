/*
 * Shows car-for-sale posts from the Parse class "Comunidad" in a searchable list. Each load runs
 * fill_list, which issues two queries with the same filters: a count query and then a fetch of up
 * to 20 rows. The count sets the empty-result message, and the fetched rows are turned into
 * Car_Buy items for adapterBuyCar. The adapter binds each row through a ViewHolder and loads its
 * picture with Universal Image Loader. The progress bar and message fields are shared by every
 * load, and each callback path shows or hides them.
 */
package hawks.globaltronic.car;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.gc.materialdesign.views.ProgressBarIndeterminate;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Compra extends AppCompatActivity {
    /**
     * Made visible at the start of every fill_list call and hidden again on each success or
     * failure path.
     */
    private ProgressBarIndeterminate progress;
    /**
     * Visible only when the count query returns zero matches.
     */
    private TextView mensajeNoVehi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compra);
        final ListView listView = findViewById(R.id.listViewBuyCar);
        progress = findViewById(R.id.progressCompras);
        mensajeNoVehi = findViewById(R.id.textViewMensajeCompraNoVehiculos);
        SearchView myFilter = findViewById(R.id.busqueda_compra);
        myFilter.setQueryHint("Coloca el Modelo a buscar");
        // An empty search term means no model filter, so the first screen lists all recent posts
        // with offers first.
        fill_list(listView, "");
        myFilter.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                                            @Override
                                            public boolean onQueryTextSubmit(String s) {
                                                // The term is lowercased because the model prefix
                                                // match is case-sensitive, so only models stored in
                                                // lowercase can match it. Returning false lets the
                                                // SearchView carry out its default submit handling.
                                                fill_list(listView,s.toLowerCase());
                                                return false;
                                            }

                                            @Override
                                            public boolean onQueryTextChange(String s) {
                                                // Typing alone never queries the backend; only a
                                                // submitted search reloads the list.
                                                return false;
                                            }
                                        }
        );
        myFilter.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search box reloads the unfiltered list.
                fill_list(listView,"");
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Each call builds a fresh result list and replaces the adapter, so results never pile up
     * across searches.
     */
    private void fill_list(final ListView list, final String find) {
        // Only listings created within the last month are shown
        Calendar calendar = Calendar.getInstance();
        // Cutoff is one calendar month back. Run on 15 March at 10:00, only posts created after 15
        // February at 10:00 pass, and a post exactly at the cutoff is excluded.
        calendar.add(Calendar.MONTH, -1);
        final Date date = calendar.getTime();
        progress.setVisibility(View.VISIBLE);
        final List<Car_Buy> carbuy = new ArrayList<Car_Buy>();
        final int[] maxObjects = new int[1];
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Comunidad");
        // The filters here must match the second query's filters, or the empty message would
        // disagree with the rows shown.
        if (!find.equals("")) query.whereStartsWith("model", find.toLowerCase());
        query.whereEqualTo("app", getString(R.string.app_name));
        query.whereGreaterThan("createdAt", date);
        // The count only decides the empty message. The rows themselves come from the nested find
        // query, which runs only after the count succeeds.
        query.countInBackground(new CountCallback() {
            @Override
            public void done(int i, ParseException e) {
                if (e == null) {
                    maxObjects[0] = i;
                    if (i == 0)
                        mensajeNoVehi.setVisibility(View.VISIBLE);
                    else
                        mensajeNoVehi.setVisibility(View.GONE);
                    ParseQuery<ParseObject> query = ParseQuery.getQuery("Comunidad");
                    if (!find.equals("")) query.whereStartsWith("model", find.toLowerCase());
                    else query.orderByDescending("offer");
                    query.addDescendingOrder("createdAt");
                    query.whereGreaterThan("createdAt", date);
                    query.whereEqualTo("app", getString(R.string.app_name));
                    // At most 20 rows are shown, even when the count is larger, so the count
                    // matters only for the zero check.
                    query.setLimit(20);
                    query.findInBackground(new FindCallback<ParseObject>() {
                        @Override
                        public void done(List<ParseObject> objects, ParseException e) {
                            if (e == null) {
                                for (int i = 0; i < objects.size(); i++) {
                                    // Color, brand and model are shown capitalised, so "TOYOTA"
                                    // becomes "Toyota". Each of these must be a non-empty string
                                    // and "picture" must be present, or building the row throws.
                                    carbuy.add(new Car_Buy(objects.get(i).getInt("year"),
                                            objects.get(i).getString("color").substring(0, 1).toUpperCase() + objects.get(i).getString("color").substring(1).toLowerCase(),
                                            objects.get(i).getString("brand").substring(0, 1).toUpperCase() + objects.get(i).getString("brand").substring(1).toLowerCase(),
                                            objects.get(i).getString("model").substring(0, 1).toUpperCase() + objects.get(i).getString("model").substring(1).toLowerCase(),
                                            objects.get(i).getDouble("price"), objects.get(i).getParseFile("picture").getUrl(),
                                            objects.get(i).getBoolean("offer")
                                    ));
                                }
                                progress.setVisibility(View.GONE);
                                // The new adapter replaces whatever a previous search had
                                // displayed.
                                list.setAdapter(new adapterBuyCar(Compra.this, carbuy));
                            } else {
                                // On a failed fetch the old adapter stays in place, so the
                                // previous rows remain visible behind the toast.
                                Log.d("score", "Error: " + e.getMessage());
                                progress.setVisibility(View.GONE);
                                Toast.makeText(Compra.this, R.string.text_toast_fail_connection, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    // If the count fails, no fetch is attempted and the empty message keeps its
                    // previous state.
                    progress.setVisibility(View.GONE);
                    Toast.makeText(Compra.this, R.string.text_toast_fail_connection, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private class adapterBuyCar extends ArrayAdapter<Car_Buy> {
        /**
         * This holds the same list passed to super, and getView reads rows from it by position.
         */
        public List<Car_Buy> carbuy = new ArrayList<Car_Buy>();
        private Context context;
        private DisplayImageOptions options;

        public adapterBuyCar(Context context, List<Car_Buy> carbuy) {
            super(context, 0, carbuy);
            this.context = context;
            this.carbuy = carbuy;
            // Images keep their original size, follow their EXIF orientation, fade in over 300 ms,
            // and are cached in memory and on disk.
            options = new DisplayImageOptions.Builder()
                    .imageScaleType(ImageScaleType.NONE)
                    .considerExifParams(true)
                    .displayer(new FadeInBitmapDisplayer(300))
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;

            LayoutInflater inflater = LayoutInflater.from(context);

            // A fresh row is inflated only when there is nothing to recycle. Reused rows keep
            // their ViewHolder in the view tag, which avoids repeated findViewById lookups.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.item_buy_car, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Car_Buy actual = carbuy.get(position);

            holder.brand.setText(actual.getBrand());
            holder.year.setText(String.valueOf(actual.getYear()));
            holder.model.setText(actual.getModel());
            // The price is the double's default text plus a suffix, so 15000 shows as "15000.0 $".
            holder.price.setText(actual.getPrice()+" $");
            // Visibility is set in both branches because a recycled row may still show the badge
            // from an earlier car.
            if(actual.getOffer()) holder.offer.setVisibility(View.VISIBLE);
            else holder.offer.setVisibility(View.GONE);


            // The listener captures this row's holder and switches its overlays according to the
            // image load state.
            ImageLoader.getInstance().displayImage(actual.getUrlImage(), holder.image, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // While the image loads, only the spinner shows; the error text and gradient
                    // stay hidden.
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.mensaje.setVisibility(View.GONE);
                    holder.back.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    holder.progressBar.setVisibility(View.GONE);
                    // On failure the error text replaces the spinner, and the gradient stays
                    // hidden from onLoadingStarted.
                    holder.mensaje.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    holder.progressBar.setVisibility(View.GONE);
                    // The gradient overlay appears only once the picture has actually loaded.
                    holder.back.setVisibility(View.VISIBLE);
                }

                // A cancelled load changes nothing, so the spinner stays visible as set when
                // loading started.
                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });

            return convertView;
        }

        /**
         * Holds one row's child views, found once when the row is inflated.
         */
        private class ViewHolder {
            private TextView brand;
            private TextView year;
            private ImageView image;
            private TextView model;
            private TextView price;
            private ProgressBar progressBar;
            private RelativeLayout back;
            private TextView mensaje;
            private TextView offer;

            public ViewHolder(View root) {
                brand = root.findViewById(R.id.textViewMarcaItemCar);
                year = root.findViewById(R.id.textViewAnoItemCar);
                model = root.findViewById(R.id.textViewModeloCar);
                price = root.findViewById(R.id.textViewPrecioItemCar);
                image = root.findViewById(R.id.imageViewItemCar);
                offer=root.findViewById(R.id.textViewOfertaBuyCar);
                back = root.findViewById(R.id.back_gradient_buy_car);
                progressBar = root.findViewById(R.id.progressBarBuyCar);
                mensaje = root.findViewById(R.id.textViewMensajeBuyCar);
            }
        }

    }


}
