/*
 * Plain data holder for a share request with format, date filter and mail.
 */
package com.cynevia.darioandroid.request.data;

public class Share {
    public String task_id;
    public String format;
    public String offset;
    public Filter filter;
    public SendMail sendmail;
}
