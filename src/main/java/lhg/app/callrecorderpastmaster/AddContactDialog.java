/*
 * Collects a contact name and phone number typed by the user and hands them to a ContactsListener.
 * The constructor inflates the layout and wires both buttons. The confirm handler checks that both
 * fields are non-empty; if one is empty it shows a warning alert naming each empty field and
 * leaves the dialog open. Otherwise it wraps the values in a one-entry list of maps, calls the
 * listener and closes. The cancel handler calls the CancelCallback, if one is set, and then closes
 * the dialog.
 */
package lhg.app.callrecorderpastmaster;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dialog for entering a contact's name and phone number by hand.
 */
public class AddContactDialog extends Dialog
{
    EditText nameEdit = null;
    EditText phoneEdit = null;
    Button sureButton = null;
    Button cancelButton = null;
    Context context;
    /**
     * When no ContactsListener has been set, the fields are not read or validated and the dialog
     * simply closes.
     */
    View.OnClickListener sureListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            //Execute the callback only when its callback is not null
            if (contactsListener != null)
            {
                String nameStr = nameEdit.getEditableText().toString();
                String phoneStr = phoneEdit.getEditableText().toString();
                // If either field is empty the method returns before cancel(), so the user can
                // correct the input in the still-open dialog.
                if (TextUtils.isEmpty(nameStr) || TextUtils.isEmpty(phoneStr))
                {
                    String dialogStr = "";
                    if (TextUtils.isEmpty(nameStr))
                    {
                        dialogStr += context.getResources().getString(R.string.lhg_auto_list_add_phone_content_dialog_msg_no_name);
                    }
                    if (TextUtils.isEmpty(phoneStr))
                    {
                        // The newline is added only when the name message is already present. With
                        // both fields empty the alert shows two lines; with one empty it shows a
                        // single line and no leading newline.
                        if (!dialogStr.equals(""))
                        {
                            dialogStr += "\n";
                        }
                        dialogStr += context.getResources().getString(R.string.lhg_auto_list_add_phone_content_dialog_msg_no_phone);
                    }
                    // The alert is built on the clicked button's context. Its positive button has
                    // no listener, so tapping it only closes the alert.
                    AlertDialog alertDialog = new AlertDialog.Builder(v.getContext()).
                            setTitle(context.getResources().getString(R.string.lhg_auto_list_add_phone_content_dialog_warning_title)).
                            setMessage(dialogStr).
                            setPositiveButton(context.getResources().getString(R.string.lhg_auto_list_add_phone_content_dialog_btm_ok),
                                    null).create();
                    alertDialog.setCancelable(true);
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.show();
                    return;
                }

                // Builds the shape onContactsSelected expects: a list of maps with keys name,
                // number and checked. Here it always has exactly one entry, and checked is the
                // String "true", not a Boolean.
                List<Map<String, Object>> listContact = new ArrayList<Map<String, Object>>();
                Map<String, Object> mapContact = new HashMap<String, Object>();
                mapContact.put("name", nameStr);
                mapContact.put("number", phoneStr);
                mapContact.put("checked", "true");
                listContact.add(mapContact);


                contactsListener.onContactsSelected(listContact);
            }
            // Reached both after the listener has been called and when no listener is set.
            AddContactDialog.this.cancel();
        }
    };
    View.OnClickListener cancelListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (AddContactDialog.this.cancelCallback != null)
            {
                AddContactDialog.this.cancelCallback.onCancel();
            }
            AddContactDialog.this.cancel();
        }
    };

    boolean confirmEnabled = true;

    ContactsListener contactsListener = null;
    CancelCallback cancelCallback = null;

    public AddContactDialog(Context context)
    {
        super(context);
        this.context = context;
        // The content view must be set before the findViewById calls below, or they find nothing
        // to bind.
        setContentView(R.layout.add_contacts_dialog);
        setTitle(context.getResources().getString(R.string.lhg_auto_list_add_phone_content_dialog_title));

        nameEdit = (EditText) findViewById(R.id.name_edittext);
        phoneEdit = (EditText) findViewById(R.id.phone_edittext);
        sureButton = (Button) findViewById(R.id.sure_btn);
        cancelButton = (Button) findViewById(R.id.cancel_btn);
        sureButton.setOnClickListener(sureListener);
        cancelButton.setOnClickListener(cancelListener);
    }

    public interface CancelCallback
    {
        void onCancel();
    }


    /**
     * A null argument is ignored, so any listener set earlier stays in place.
     */
    public void setContactsListener(ContactsListener callback)
    {
        if (callback != null)
        {
            contactsListener = callback;
        }
    }

    public interface ContactsListener
    {
        /**
         * The map values are typed as Object, but the caller in this class only puts String values
         * into them.
         */
        void onContactsSelected(List<Map<String, Object>> contactsList);
    }
}
