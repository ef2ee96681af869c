// Stand-in for the support library's alert dialog (android.support.v7.a.s): the AlertDialog that t configures and shows; a() gives its list.
package android.support.v7.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class s extends AlertDialog {
    private ListView list;

    protected s(Context context) {
        super(context);
    }

    public ListView a() {
        return list != null ? list : getListView();
    }

    // A single-choice list as the dialog's view, with row checked; a tap checks its row and tells listener.
    void items(CharSequence[] items, int checked, DialogInterface.OnClickListener listener) {
        list = new ListView(getContext());
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, items));
        if (checked >= 0) list.setItemChecked(checked, true);
        if (listener != null) list.setOnItemClickListener((parent, row, position, id) -> listener.onClick(this, position));
        setView(list);
    }
}
