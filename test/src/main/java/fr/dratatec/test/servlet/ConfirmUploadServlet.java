/*
 * Declares a public servlet-package class with no members.
 */
package fr.dratatec.test.servlet;

public class ConfirmUploadServlet {
}
