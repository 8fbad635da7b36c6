package lhg.app.callrecorderpastmaster;

import android.content.Intent;

public class MailIntentHolder {

    public static class MailIntentParams {

        private boolean fromFirstList = false;

        private String desMail = "";

        private String fileName = "";

        private String srcMail = "";

        private String errorAddress = "";

        private String message = "";

        MailIntentParams(Intent intent) {
            setDesMail(intent.getStringExtra("desMail"));
            setFileName(intent.getStringExtra("fileName"));
            setSrcMail(intent.getStringExtra("srcMail"));
            setErrorAddress(intent.getStringExtra("errorAddress"));
            setFromFirstList(intent.getBooleanExtra("isFromFirstList", false));
        
            setMessage(intent.getStringExtra("Message_Key"));
        }

        public String getDesMail() {
            return desMail;
        }

        public void setDesMail(String desMail) {
            this.desMail = desMail;
            if (desMail == null)
                this.desMail = "";
        }

        public void setFromFirstList(boolean fromFirstList) {
            this.fromFirstList = fromFirstList;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
            if (fileName == null)
                this.fileName = "";
        }

        public void setSrcMail(String srcMail) {
            this.srcMail = srcMail;
            if (srcMail == null)
                this.srcMail = "";
        }

        public boolean isFromFirstList() {
            return fromFirstList;
        }

        public String getMessage() {
            return this.message;
        }

        public void setErrorAddress(String errorAddress) {
            this.errorAddress = errorAddress;
            if (errorAddress == null)
                this.errorAddress = "";
        }

 
        public void setMessage(String str) {
            this.message = str;
            if (this.message == null)
                this.message = "";
        }
    }
}
