/*
 * Plain data holder for an outgoing mail with recipients, subject, body and image.
 */
package com.cynevia.darioandroid.request.data;

public class SendMail {
    public String to[];
    public String from;
    public String reply_to;
    public String cc[];
    public String bcc[];
    public String subject;
    public String body;
    public Image image;
}
