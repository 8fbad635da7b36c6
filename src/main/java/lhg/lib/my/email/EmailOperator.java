/*
 * Sends a plain-text email with an optional file attachment over SSL-enabled SMTP through
 * JavaMail, and reports the outcome in a MyResult instead of throwing. sendSmtpEmailTextDo does
 * the actual work: it parses the addresses, writes the SMTP settings into the JVM-wide system
 * properties, builds a multipart message and sends it. sendSmtpEmailTextTryTimes repeats that call
 * until one attempt succeeds or the attempts run out. sendSmtpEmailText, testLogin and
 * testReceiveEmail each go through it with a single attempt. Failures become a bilingual message,
 * flags and an invalid-address list on the result.
 */
package lhg.lib.my.email;

import android.text.TextUtils;

import com.sun.mail.util.MailSSLSocketFactory;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.AuthenticationFailedException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import lhg.lib.my.global.GlobalFun;

public class EmailOperator
{
	/**
	 * Gates showLog, so the start and end markers of each send are logged only when this is set to
	 * true.
	 */
	static boolean SHOWLOG=false;

	/**
	 * Returns the text unchanged; both subject and body pass through it with the recipient string
	 * before being set on the message.
	 */
	public static String filterSendText(String recieverEmailAddress,String sendText)
	{
        return sendText;
	}

    /*
     * Derives "smtp.<domain>" from the sender address
     * */
    public static String getSmtpHostFromAddress(String fromAddress)
    {
        // A null or empty sender gives an empty host, which is not prefixed.
        String retString = "";
        if(!TextUtils.isEmpty(fromAddress))
        {
            try{
                retString = fromAddress.substring(fromAddress.indexOf("@") + 1);
            }catch(Exception ex)
            {

            }
            retString="smtp."+retString;
        }
        return retString;
    }

    /**
     * Defaults are allSuccess false and loginSuccess true. sendSmtpEmailTextDo sets allSuccess
     * true first and clears it on any failure. loginSuccess is cleared only on an authentication
     * failure, so callers can tell bad credentials from other errors. invalidAddress is filled
     * only from a SendFailedException.
     */
    public static class MyResult
    {
        private boolean allSuccess=false;
        private boolean loginSuccess=true;
        private String message="";
        public List<String> invalidAddress=new ArrayList<String>();

        public String getMessage() {
            return message;
        }

        public boolean isAllSuccess() {
            return allSuccess;
        }

        public boolean isLoginSuccess() {
            return loginSuccess;
        }

        public void setAllSuccess(boolean allSuccess) {
            this.allSuccess = allSuccess;
        }

        public void setLoginSuccess(boolean loginSuccess) {
            this.loginSuccess = loginSuccess;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
    /*
     * Parameters are used to send mail via smtp
     * */
    public static MyResult sendSmtpEmailTextTryTimes(String smtpHost,String userName,String password,String fromAddress,
                                      String recieverAddress, String emailSubject, String emailText,String attachFilePath,
									  int tryTimes)
	{
        int count=tryTimes;
        MyResult result=null;
		// The do-while always makes at least one attempt, even when tryTimes is zero or negative.
		// With tryTimes 3 and every attempt failing, three sends run back to back with no delay,
		// and the last result is returned.
		do{
			result=sendSmtpEmailTextDo( smtpHost, userName, password, fromAddress,
		             recieverAddress, emailSubject,  emailText,attachFilePath);
            count--;
        }while(result.isAllSuccess()==false&&count>0);
		return result;
	}
	/*
	 * Parameters are used to send mail via smtp
	 * */
	public static MyResult sendSmtpEmailText(String smtpHost,String userName,String password,String fromAddress,
	                                      String recieverAddress, String emailSubject, String emailText,String attachFilePath)
    {
        return sendSmtpEmailTextTryTimes( smtpHost, userName, password, fromAddress,
                recieverAddress, emailSubject,  emailText,attachFilePath, 1);
    }
    /*
     *mail address simple check
     * */
    public static boolean isAnEmailAddress(String addressString)
    {
        boolean bRet=true;
        if( TextUtils.isEmpty(addressString)||addressString.indexOf("@")==-1 ||addressString.indexOf(".")==-1
            ||addressString.indexOf("@")!=addressString.lastIndexOf("@")
            ||addressString.indexOf("..")!=-1
            ||addressString.indexOf("@")>addressString.lastIndexOf("."))
        {
            bRet=false;
        }
        return bRet;
    }
    /*
     * Parameters are used to send mail via smtp
     * */
    public static MyResult sendSmtpEmailTextDo(String smtpHost,String userName,String password,String fromAddress,
		          String recieverAddress, String emailSubject, String emailText,String attachFilePath)
	{
		boolean allSuccess=true;
		showLog("sendSmtpEmailText start");
		
		MyResult result=new MyResult();
		result.setAllSuccess( allSuccess);
		result.setMessage("");
		Transport transport = null;
		InternetAddress from,to[];	
	
		String retStr="";
		try
		{
			// Lenient parsing of a comma-separated list, so several recipients can be given in one
			// string.
			InternetAddress[] addressTo = InternetAddress.parse(recieverAddress, false);
			// An empty or blank string parses to no address at all, which is invalid too.
			if (addressTo.length == 0) throw new AddressException("No recipient address");
			to=addressTo;
			// Instantiate a message
			from = new InternetAddress(fromAddress);
		}
		catch(AddressException ex)
		{
			System.out.println("Invalid Address");
			ex.printStackTrace();
			allSuccess=false;
			result.setAllSuccess( allSuccess);
			// Returns before any session or connection is created, so a bad address costs no
			// network work.
			result.setMessage("Invalid Address\n无效的邮件地址。");
			showLog("sendSmtpEmailText end");
			return result;
		}
		// Create properties for the Session
		Properties props = System.getProperties();

		// Fall back to a host derived from the sender address
        if(TextUtils.isEmpty(smtpHost))
        {
            smtpHost=getSmtpHostFromAddress(fromAddress);
        }
		// These are put into System.getProperties(), so the settings persist in the JVM between
		// calls.
		props.put("mail.smtp.host", smtpHost);
		props.setProperty("mail.transport.protocol", "smtp");
		// With auth enabled and no Authenticator passed to the Session, the credentials come only
		// from transport.connect below.
		props.setProperty("mail.smtp.auth","true");

        // Both values are milliseconds: 10 seconds to connect and 60 seconds for socket reads.
        props.put("mail.smtp.connectiontimeout",  "10000");
        props.put("mail.smtp.timeout", "60000");


        // Get a Session object
		Session session = Session.getInstance(props, null);
		session.setDebug(false);

        //SSL
        MailSSLSocketFactory sf = null;
        try {
            sf = new MailSSLSocketFactory();
            // Forces SSL from the first byte, with the JavaMail SSL socket factory, on the same
            // Properties object the Session was given.
            props.put("mail.smtp.ssl.enable", "true");
            props.put("mail.smtp.ssl.socketFactory", sf);


        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            allSuccess=false;
            result.setAllSuccess( allSuccess);
            result.setMessage("Open ssl error.\n开启SSL错误!");
            showLog("sendSmtpEmailText end");
            return result;
        }

		try{
			// create a message
            Message msg = new MimeMessage(session);
            msg.setFrom(from);
            msg.setRecipients(Message.RecipientType.TO, to);

            msg.setSubject(filterSendText(recieverAddress, emailSubject));

            msg.setSentDate(new Date());

            MimeBodyPart mdp = new MimeBodyPart(); //new an MimeBodyPart object for text
            mdp.setText(filterSendText(recieverAddress, emailText));

            MimeBodyPart mdp_file=null;
            // An attachment part is added only for a non-empty path. If the file cannot be read,
            // attachFile throws IOException, which is handled by the attachment-failure branch
            // below.
            if (!TextUtils.isEmpty(attachFilePath)) {
                mdp_file = new MimeBodyPart(); //are used to handle may add attachments
                mdp_file.attachFile(attachFilePath);
            }
            Multipart mp = new MimeMultipart();    //the main (bost) avatar Multipart object
            if (mdp != null) {
                mp.addBodyPart(mdp);
            }
            if (mdp_file != null) {
                mp.addBodyPart(mdp_file);    //then the second part avatar to bost avatar
            }
            msg.setContent(mp);    //set mail content

            // Updates the message headers from its content before sending.
            msg.saveChanges();

            // The transport is chosen from the first recipient's address type. to[0] exists
            // because an empty recipient list was rejected earlier.
            transport = session.getTransport(to[0]);
            transport.connect(userName, password);
            // One send covers all parsed recipients. A partial failure surfaces as
            // SendFailedException.
            transport.sendMessage(msg, to);
            try {
                Thread.sleep(5);
            }
            catch (InterruptedException ex)
            {
            }
		}
		catch (MessagingException mex) 
		{
			try {
                Thread.sleep(5);
				} 
				catch (InterruptedException ex) 
				{
				}			
			System.out.println("Sending failed with exception:");
			// retStr accumulates every detail found in the exception chain, and each setMessage
			// call republishes the full text so far.
			retStr+="Sending failed with exception:\n发送错误\n";
			allSuccess=false;
			result.setAllSuccess( allSuccess);
			result.setMessage(retStr);
			mex.printStackTrace();
			Exception ex = mex;
			// Walks the getNextException chain, so a SendFailedException or
			// AuthenticationFailedException nested inside another MessagingException is still
			// reported. The loop stops when the next exception is null or is not a
			// MessagingException.
			do 
			{
				if (ex instanceof SendFailedException) 
				{
					SendFailedException sfex = (SendFailedException) ex;
					Address[] invalid = sfex.getInvalidAddresses();
					if(invalid != null) 
					{ 
						retStr+="Sending failed，** Invalid Addresses\n发送失败，无效的邮箱地址：\n"; 
						
						for (int i = 0; i < invalid.length; i++)
						{
							retStr+="         " + invalid[i];
							// Records each invalid address as a string so callers can act on it
							// without parsing the message text.
							result.invalidAddress.add(""+invalid[i]);
						}
						result.setMessage(retStr);
					}
					Address[] validUnsent = sfex.getValidUnsentAddresses();
					if (validUnsent != null) 
					{ 
						retStr+="** ValidUnsent Addresses,\n邮件未送出：\n" ; 
	
						for (int i = 0; i < validUnsent.length; i++) 
						{ 
							System.out.println("         "+validUnsent[i]); 
							retStr+="         "+validUnsent[i];
						}	
						result.setMessage(retStr);
					}
					Address[] validSent = sfex.getValidSentAddresses();
					if (validSent != null) 
					{
						retStr+="** ValidSent Addresses,\n地址有效，但发送失败：\n";
						for (int i = 0; i < validSent.length; i++) 
						{
							retStr+="         "+validSent[i];
						}
						result.setMessage(retStr);
					}	
					
				}
				if (ex instanceof AuthenticationFailedException)
				{
					System.out.println("    ** Authentication Failed Exception");
					retStr+="\n授权失败\n";
					result.setMessage(retStr);
					// Marks bad credentials separately from delivery failures.
					result.setLoginSuccess(false);
				}
				if (ex instanceof MessagingException)
				{
					ex=((MessagingException)ex).getNextException();
				}
				else
				{
					ex=null;
				}
			} while (ex != null);
		}
		catch(IOException e)
		{
			allSuccess=false;
			result.setAllSuccess( allSuccess);
			// Replaces any earlier message text rather than appending to it.
			result.setMessage("**attach the file to the message fail!\n添加附件失败！");
			System.out.println("**attach the file to the message fail!\n添加附件失败！");
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// transport is still null if the failure came before getTransport, such as a
				// missing attachment file. Close errors are ignored so they cannot replace the
				// result.
				if (transport!=null) {transport.close();}
			}
			catch(MessagingException ex){}
			//发邮之后释放与SMTP服务器的连接
		}
		showLog("sendSmtpEmailText end");
		return result;
	}

	static void showLog(String text)
	{
		if(EmailOperator.SHOWLOG)
		{			
			GlobalFun.showLog( text);
		}
	}

    /*
     * Parameters are used to send mail via smtp
     * */
    public static MyResult testLogin(String smtpHost,String userName,String emailPassword,String fromAddress,
                                     String recieverAddress,String subject,String text,String subjectPrefix,String textPrefix)
    {
        // An empty prefix falls back to a bilingual verification subject. A null subject would
        // become the text "null" through string concatenation.
        if(TextUtils.isEmpty(subjectPrefix))
        {
            subjectPrefix="验证邮箱  Test and Verify ";
        }
        subject=subjectPrefix+subject;
        if(TextUtils.isEmpty(textPrefix))
        {
            textPrefix="如果您看到这封邮件内容，表示登录成功，并能发送邮件。\nIf you see this message, it means that you have logged in successfully, and can send mail.\n";
        }
        text=textPrefix+text;
        // Sends the test message with no attachment and one attempt. The login is checked through
        // a real send, so the result's flags tell whether it worked.
        return EmailOperator.sendSmtpEmailText(smtpHost, userName, emailPassword, fromAddress, recieverAddress, subject, text,null);
    }


    /*
     * Parameters are used to send mail via smtp
     * */
    public static MyResult testReceiveEmail(String smtpHost,String userName,String emailPassword,String fromAddress,
                                     String recieverAddress,String subject,String text,String subjectPrefix,String textPrefix)
    {
        // Same flow as testLogin with different default wording. It checks that the recipient
        // receives mail rather than that the sender can log in.
        if(TextUtils.isEmpty(subjectPrefix))
        {
            subjectPrefix="验证接收邮箱 Receive email test ";
        }
        subject=subjectPrefix+subject;
        if(TextUtils.isEmpty(textPrefix))
        {
            textPrefix="如果您看到这封邮件内容，表示能正常接收邮件。\nIf you see this message, it means that you can receive mail.\n";
        }
        text=textPrefix+text;
        return EmailOperator.sendSmtpEmailText(smtpHost, userName, emailPassword, fromAddress, recieverAddress, subject, text,null);
    }



	/**
	 * Logs directly through GlobalFun, so unlike showLog it ignores SHOWLOG.
	 */
	public void test()
	{
        GlobalFun.showLog("this is my email operator.");
    }

}
