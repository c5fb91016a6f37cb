package com.cynevia.darioandroid.fragments.registration.getstarted.login.email;

/**
 * The details of a registration in progress; stored as JSON so an interrupted registration can
 * be restored.
 */
public class RegisterInfo {

    private String name;
    private String lastName;
    private String email;
    private String phone;
    private String password;

    public RegisterInfo(String name, String lastName, String email, String phone, String password) {
        this.name = name;
        this.lastName = lastName;
        this.email = email;
        this.phone = phone;
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }
}
