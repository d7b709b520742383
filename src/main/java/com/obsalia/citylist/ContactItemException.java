/*
 * Checked exception carrying an optional message and nothing else.
 */
package com.obsalia.citylist;

public class ContactItemException extends Exception {

    public  ContactItemException(){
        super();
    }

    public  ContactItemException(String message){
        super(message);
    }
}
