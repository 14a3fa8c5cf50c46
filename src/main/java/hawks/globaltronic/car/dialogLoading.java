/*
 * Wraps an AlertDialog that shows a custom loading layout with a message that can be changed. The
 * constructor builds the dialog once, and the other methods reuse it. show and dismiss ignore any
 * exception they raise.
 */
package hawks.globaltronic.car;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class dialogLoading {

    private LayoutInflater inflater;
    private View dialog_layout;
    private AlertDialog.Builder dialogBuilder;
    private Dialog dialog;
    private TextView mensaje;

    public dialogLoading(Context context, String msg){
        this.inflater = LayoutInflater.from(context);

        // Inflated with no parent because the dialog, not a view group, hosts the layout.
        this.dialog_layout = this.inflater.inflate(R.layout.dialog_loading, null);
        this.dialogBuilder = new AlertDialog.Builder(context);
        this.mensaje = this.dialog_layout.findViewById(R.id.textViewDialogLoading);
        this.mensaje.setText(msg);

        this.dialogBuilder.setView(this.dialog_layout);
        dialog = this.dialogBuilder.create();
        // With both flags false, neither back nor an outside tap closes the dialog; only dismiss()
        // does.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Updates the same TextView, so the text can change while the dialog is showing.
     */
    public void setMensaje(String msg){
        this.mensaje.setText(msg);
    }

    public Boolean isShowing(){
        return dialog.isShowing();
    }

    public void show(){
        try {
            dialog.show();
        }catch (Exception ex){

        }

    }

    public void dismiss(){
        try {
            dialog.dismiss();
        }catch (Exception ex){

        }
    }
}
