/*
 * Wraps a set of SOAP 1.1 operations on one remote service as blocking Java methods. Each method
 * builds a request of named, namespace-qualified parameters, wraps it in a .NET-style
 * serialization envelope, posts it over HTTP with a two-minute timeout, and returns the reply as
 * text or as a JSON object. The steps run in roughly the same order every time: set the action
 * name, add parameters, configure the envelope and any marshals, create the transport, turn off
 * HTTP keep-alive, then call and read the response. Shared state is limited to the service
 * address, read once per instance, and a SOAP action string that many methods rewrite just before
 * their own call. Failures raised by the call are caught and mapped to each method's own error
 * value: the text ERROR, an exception message, or a JSON object whose Status is ERROR. A nested
 * marshal class lets Double values be written and read as xsd:double text.
 */
package com.renvarix;

import android.util.Base64;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Besides the address and the SOAP_ACTION field, an instance holds no state between calls, so one
 * instance can serve many calls in sequence. Each method builds its own request, envelope and
 * transport, and blocks the calling thread until the reply arrives or the timeout passes.
 */
public class WebserviceCall {
    /**
     * Used in two ways: as the namespace of each request element and parameter, and as the prefix
     * of every SOAPAction header. The Login operation, for example, goes out with the action
     * NAMESPACE + "Login". Changing this value changes both at once.
     */
    private final String NAMESPACE = "http://ws.service.example/";
    /**
     * Read once, when the instance is created, from the renvarix.service.url system property if it
     * is set, otherwise from the built-in default. Setting the property later only affects
     * instances created after that point.
     */
    private final String SOAP_ADDRESS_URL = System.getProperty("renvarix.service.url", "https://ws.service.example/"+"/wsService.asmx");

    /**
     * Holds the SOAPAction of the call in progress. Methods that use this field overwrite it first
     * and read it back in their own call. Methods that declare a local SOAP_ACTION shadow the
     * field and leave it untouched. Between calls, the field therefore holds whatever the last
     * field-using method set.
     */
    private String SOAP_ACTION = "";

    /**
     * Sends the Login operation with email, password and securetoken as string parameters. Returns
     * the text form of the reply, or the literal ERROR when the transport call or reading the
     * response throws.
     */
    public String CheckLogin(String strUsername, String strPwd, String str_Securetoken) {
        Object result = null;
        SOAP_ACTION = NAMESPACE + "Login";
        // ksoap2 writes parameters into the body in the order they are added, so here they go out
        // as email, then password, then securetoken.
        SoapObject request = new SoapObject(NAMESPACE, "Login");
        PropertyInfo prop;
        prop = new PropertyInfo();
        prop.setNamespace(NAMESPACE);
        prop.setName("email");
        prop.setValue(strUsername);
        // String.class marks the value as a simple string for the serializer; the Java argument
        // name plays no part, only the name set just above.
        prop.setType(String.class);
        request.addProperty(prop);

        PropertyInfo prop1 = new PropertyInfo();
        prop1.setNamespace(NAMESPACE);
        prop1.setName("password");
        prop1.setValue(strPwd);
        prop1.setType(String.class);
        request.addProperty(prop1);

        PropertyInfo prop2 = new PropertyInfo();
        prop2.setNamespace(NAMESPACE);
        prop2.setName("securetoken");
        prop2.setValue(str_Securetoken);
        prop2.setType(String.class);
        request.addProperty(prop2);

        // A SOAP 1.1 envelope; setting dotNet selects ksoap2's .NET-compatible output layout for
        // the request body.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        // The request must be attached before call, because the envelope is serialized inside call
        // and reads the body and all flags at that moment.
        envelope.setOutputSoapObject(request);
        // Marks the body as SOAP section-5 encoded. Like the other envelope flags, it only has to
        // be set before call runs.
        envelope.encodingStyle= "http://schemas.xmlsoap.org/soap/encoding/";

        // The second argument is the timeout in milliseconds, so 120000 allows two minutes before
        // the call gives up with an exception, which the catch below turns into ERROR.
        HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS_URL, 120000);

        // This is a JVM-wide setting: it turns off HTTP persistent connections for every later
        // connection in the process, not just this transport. It is in place before call opens the
        // connection.
        System.setProperty("http.keepAlive", "false");

        try {

            // Blocks until the whole reply has been read or the timeout passes; the parsed reply
            // is stored back into the same envelope object.
            httpTransport.call(SOAP_ACTION, envelope);

            // getResponse returns the result value from the reply body. A SOAP fault sent by the
            // service surfaces here as an exception, so it also ends up as ERROR.
            result = envelope.getResponse();

        } catch (Exception exception) {
            exception.toString();
            // Network errors, timeouts, parse errors and service faults all collapse into the same
            // ERROR string; the cause is not kept.
            result = "ERROR";
        }

        // This runs outside the try, so if getResponse returned null, this toString throws to the
        // caller instead of producing ERROR.
        return result.toString();

    }

    /**
     * Same pattern as CheckLogin, but calls GetUsersData with UserId, EmailId and flag as strings.
     * Returns the reply text or ERROR.
     */
    public String CheckLoginWSocialMedia(String strUserId, String strEmail, String str_Flag) {
        Object result = null;
        SOAP_ACTION = NAMESPACE + "GetUsersData";
        SoapObject request = new SoapObject(NAMESPACE, "GetUsersData");
        PropertyInfo prop;
        prop = new PropertyInfo();
        prop.setNamespace(NAMESPACE);
        prop.setName("UserId");
        prop.setValue(strUserId);
        prop.setType(String.class);
        request.addProperty(prop);

        PropertyInfo prop1 = new PropertyInfo();
        prop1.setNamespace(NAMESPACE);
        prop1.setName("EmailId");
        prop1.setValue(strEmail);
        prop1.setType(String.class);
        request.addProperty(prop1);

        PropertyInfo prop2 = new PropertyInfo();
        prop2.setNamespace(NAMESPACE);
        prop2.setName("flag");
        prop2.setValue(str_Flag);
        prop2.setType(String.class);
        request.addProperty(prop2);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        // The flags are set on each new envelope, because no envelope is shared between calls.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        envelope.encodingStyle= "http://schemas.xmlsoap.org/soap/encoding/";

        // A new transport for each call; nothing here keeps a connection or session between
        // methods.
        HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS_URL, 120000);

        System.setProperty("http.keepAlive", "false");

        try {

            // A SOAP fault, an HTTP error or a parse error thrown here skips the getResponse line
            // and goes straight to the catch.
            httpTransport.call(SOAP_ACTION, envelope);

            result = envelope.getResponse();

        } catch (Exception exception) {
            exception.toString();
            result = "ERROR";
        }

        return result.toString();

    }


    /**
     * A general form of the other methods: the operation name and every parameter come from the
     * arguments, so any operation whose parameters are all strings can be called without a
     * dedicated method. Each key becomes a parameter name and each value's toString becomes its
     * text. Returns the reply text or ERROR.
     */
    public String SoapBinding(Hashtable objClass,String METHOD_NAME)
    {
        Object result = null;
        // For example, METHOD_NAME "GetUsersData" produces the action NAMESPACE + "GetUsersData"
        // and a request element with that same name.
        SOAP_ACTION = NAMESPACE + METHOD_NAME;
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        // An empty table skips the loop and sends the operation with no parameters. A null table
        // throws here, before any network work starts.
        if (!objClass.isEmpty())
        {
            // Hashtable iteration order is unspecified, so parameters reach the body in hash order
            // rather than insertion order; a table filled with a and then b may be sent as b then
            // a.
            for (Object strKey1 : objClass.keySet())
            {
                PropertyInfo prop;
                prop = new PropertyInfo();
                prop.setNamespace(NAMESPACE);
                prop.setName(strKey1.toString());
                // Hashtable rejects null keys and values, so get always returns a value here; a
                // stored number such as 42 is sent as the text 42.
                prop.setValue(objClass.get(strKey1).toString());
                prop.setType(String.class);
                request.addProperty(prop);
            }
        }

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        // Envelope setup matches the fixed-operation methods, so requests built here are laid out
        // like theirs.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        envelope.encodingStyle= "http://schemas.xmlsoap.org/soap/encoding/";

        HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS_URL, 120000);

        System.setProperty("http.keepAlive", "false");

        try {

            // Any failure from the call or from getResponse ends in the catch below, with the same
            // ERROR outcome as the sibling methods.
            httpTransport.call(SOAP_ACTION, envelope);

            result = envelope.getResponse();

        } catch (Exception exception) {

            result = "ERROR";
        }

        // As in the other string-returning methods of this kind, a null response throws here,
        // outside the try.
        return result.toString();
    }

    /**
     * Sends a full user record to whatever operation MethodName names, so one parameter layout
     * serves any operation that takes these fields. Strings, ints, the Boolean and the two
     * coordinates each go out with their own declared type, and the profile picture goes as base64
     * text. Returns the reply text or ERROR.
     */
    public String SaveUser(String username, String password, String Name, byte[] profilePic,
                           String Mobile, String Email, String Location, int exp,
                           int MemberTypeID, int UserTypeID
            , String dtCreatedOn, int updatedBy, Boolean bActive,
                           String flag, double UserLat, double UserLong, String userSecurityToken, String MethodName) {

        String result = null;
        // The action and the element name both come from MethodName, so passing a different
        // operation name reuses this exact parameter layout.
        SOAP_ACTION = NAMESPACE + MethodName;
        SoapObject request = new SoapObject(NAMESPACE, MethodName);

        PropertyInfo prop;
        prop = new PropertyInfo();
        prop.setNamespace(NAMESPACE);
        prop.setName("UserID");
        // The username argument is sent under the name UserID; the service only ever sees the
        // parameter names set here, never the Java argument names.
        prop.setValue(username);
        prop.setType(PropertyInfo.STRING_CLASS);
        request.addProperty(prop);

        PropertyInfo prop1 = new PropertyInfo();
        prop1.setNamespace(NAMESPACE);
        prop1.setName("Password");
        prop1.setValue(password);
        prop1.setType(PropertyInfo.STRING_CLASS);
        request.addProperty(prop1);

        PropertyInfo prop2 = new PropertyInfo();
        prop2.setNamespace(NAMESPACE);
        prop2.setName("Name");
        prop2.setValue(Name);
        prop2.setType(PropertyInfo.STRING_CLASS);
        request.addProperty(prop2);

        // Base64.DEFAULT wraps the output into 76-character lines, each ending in
        // a newline. For example, 3 bytes become 4 characters plus a newline, and 57 bytes become
        // one full 76-character line plus a newline. A null profilePic throws here, outside the
        // try, so the caller gets the exception rather than "ERROR".
        String strBase64 = Base64.encodeToString(profilePic, Base64.DEFAULT);
        // The encoded picture is added as an ordinary string parameter, so its newline-wrapped
        // text goes into the body exactly as Base64 produced it.
        PropertyInfo prop3 = new PropertyInfo();
        prop3.setNamespace(NAMESPACE);
        prop3.setName("strProfilePic");
        prop3.setValue(strBase64);
        prop3.setType(PropertyInfo.STRING_CLASS);
        request.addProperty(prop3);

        PropertyInfo prop4 = new PropertyInfo();
        prop4.setNamespace(NAMESPACE);
        prop4.setName("Mobile");
        prop4.setValue(Mobile);
        prop4.setType(PropertyInfo.STRING_CLASS);
        request.addProperty(prop4);

        PropertyInfo prop5 = new PropertyInfo();
        prop5.setNamespace(NAMESPACE);
        prop5.setName("Email");
        prop5.setValue(Email);
        prop5.setType(PropertyInfo.STRING_CLASS);
        request.addProperty(prop5);

        PropertyInfo prop6 = new PropertyInfo();
        prop6.setNamespace(NAMESPACE);
        prop6.setName("Location");
        prop6.setValue(Location);
        prop6.setType(PropertyInfo.STRING_CLASS);
        request.addProperty(prop6);

        PropertyInfo prop7 = new PropertyInfo();
        prop7.setNamespace(NAMESPACE);
        prop7.setName("Experience");
        // exp is boxed to Integer and typed INTEGER_CLASS, so a value of 5 is written as the text
        // 5.
        prop7.setValue(exp);
        prop7.setType(PropertyInfo.INTEGER_CLASS);
        request.addProperty(prop7);

        PropertyInfo prop8 = new PropertyInfo();
        prop8.setNamespace(NAMESPACE);
        prop8.setName("MemberShipTypeId");
        prop8.setValue(MemberTypeID);
        prop8.setType(PropertyInfo.INTEGER_CLASS);
        request.addProperty(prop8);

        PropertyInfo prop9 = new PropertyInfo();
        prop9.setNamespace(NAMESPACE);
        prop9.setName("UserTypeId");
        prop9.setValue(UserTypeID);
        prop9.setType(PropertyInfo.INTEGER_CLASS);
        request.addProperty(prop9);

        PropertyInfo prop10 = new PropertyInfo();
        prop10.setNamespace(NAMESPACE);
        prop10.setName("CreatedOn");
        prop10.setValue(dtCreatedOn);
        prop10.setType(PropertyInfo.STRING_CLASS);
        request.addProperty(prop10);

        PropertyInfo prop11 = new PropertyInfo();
        prop11.setNamespace(NAMESPACE);
        prop11.setName("UpdatedBy");
        prop11.setValue(updatedBy);
        prop11.setType(PropertyInfo.INTEGER_CLASS);
        request.addProperty(prop11);

        PropertyInfo prop12 = new PropertyInfo();
        prop12.setNamespace(NAMESPACE);
        prop12.setName("Active");
        // bActive is passed as the boxed Boolean, so true goes out as the text true.
        prop12.setValue(bActive);
        prop12.setType(PropertyInfo.BOOLEAN_CLASS);
        request.addProperty(prop12);

        PropertyInfo prop13 = new PropertyInfo();
        prop13.setNamespace(NAMESPACE);
        prop13.setName("flag");
        prop13.setValue(flag);
        prop13.setType(PropertyInfo.STRING_CLASS);
        request.addProperty(prop13);

        PropertyInfo prop14 = new PropertyInfo();
        prop14.setNamespace(NAMESPACE);
        prop14.setName("UserLat");
        // The primitive double is autoboxed to Double before it is handed to the request.
        prop14.setValue(UserLat);
        prop14.setType(PropertyInfo.LONG_CLASS);
        request.addProperty(prop14);

        PropertyInfo prop15 = new PropertyInfo();
        prop15.setNamespace(NAMESPACE);
        prop15.setName("UserLong");
        prop15.setValue(UserLong);
        prop15.setType(PropertyInfo.LONG_CLASS);
        request.addProperty(prop15);

        PropertyInfo prop16 = new PropertyInfo();
        prop16.setNamespace(NAMESPACE);
        prop16.setName("userSecurityToken");
        // The token is the last parameter added, so it is written last in the body.
        prop16.setValue(userSecurityToken);
        prop16.setType(PropertyInfo.STRING_CLASS);
        request.addProperty(prop16);


        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);

        // Both marshal registrations add mappings to this envelope only, and they must happen
        // before call, because serialization reads them there. MarshalBase64 maps byte arrays to
        // base64 text; MarshalDouble maps xsd:double to Double.
        new MarshalBase64().register(envelope);
        // MarshalDouble is an inner class, so each new MarshalDouble() here is bound to this
        // WebserviceCall instance.
        new MarshalDouble().register(envelope); //serialization
        envelope.dotNet = true;
        envelope.encodingStyle= "http://schemas.xmlsoap.org/soap/encoding/";
        envelope.setOutputSoapObject(request);

        HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS_URL, 120000);

        System.setProperty("http.keepAlive", "false");

        try {
            httpTransport.call(SOAP_ACTION, envelope);
            // Here toString runs inside the try, so a null response is caught and also produces
            // ERROR.
            result = envelope.getResponse().toString();

        } catch (Exception exception) {
            exception.toString();
            result = "ERROR";
        }

        return result;
    }

    /**
     * Calls the operation named by MethodName with only the securetoken parameter, and returns the
     * reply text or ERROR. No encodingStyle is set here, so the envelope keeps ksoap2's default
     * for that field.
     */
    protected String GetUserProfile(String userSecurityToken, String MethodName) {
        String result = null;
        SOAP_ACTION = NAMESPACE + MethodName;
        SoapObject request = new SoapObject(NAMESPACE, MethodName);

        PropertyInfo prop2 = new PropertyInfo();
        prop2.setNamespace(NAMESPACE);
        prop2.setName("securetoken");
        prop2.setValue(userSecurityToken);
        prop2.setType(PropertyInfo.STRING_CLASS);
        request.addProperty(prop2);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        // Same two-minute timeout as every other method in this class.
        HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS_URL, 120000);

        System.setProperty("http.keepAlive", "false");

        try {
            httpTransport.call(SOAP_ACTION, envelope);
            // Because the conversion happens inside the try, a null response also maps to ERROR.
            result = envelope.getResponse().toString();

        } catch (Exception exception) {
            exception.toString();
            result = "ERROR";
        }

        return result;
    }

    /*ChangePassword_SP*/
    public String ChangePassword_SP(String SecureToken, String OldPwd, String NewPwd) {
        // Posts ChangePassword with the token, the old password and the new password as strings.
        // Only the reply text or ERROR comes back; whether the change took effect has to be read
        // from that text.
        Object result = null;
        SOAP_ACTION = NAMESPACE + "ChangePassword";
        SoapObject request = new SoapObject(NAMESPACE, "ChangePassword");
        PropertyInfo prop;
        prop = new PropertyInfo();
        prop.setNamespace(NAMESPACE);
        prop.setName("SecureToken");
        prop.setValue(SecureToken);
        prop.setType(String.class);
        request.addProperty(prop);

        PropertyInfo prop1 = new PropertyInfo();
        prop1.setNamespace(NAMESPACE);
        prop1.setName("OldPwd");
        prop1.setValue(OldPwd);
        prop1.setType(String.class);
        request.addProperty(prop1);

        PropertyInfo prop2 = new PropertyInfo();
        prop2.setNamespace(NAMESPACE);
        prop2.setName("NewPwd");
        prop2.setValue(NewPwd);
        prop2.setType(String.class);
        request.addProperty(prop2);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.encodingStyle= "http://schemas.xmlsoap.org/soap/encoding/";
        envelope.setOutputSoapObject(request);

        HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS_URL, 120000);

        // Set again on every call. The value is process-wide, so repeating it has no further
        // effect once it is already false.
        System.setProperty("http.keepAlive", "false");

        try {

            httpTransport.call(SOAP_ACTION, envelope);

            // The raw result object is kept and only turned into text after the try.
            result = envelope.getResponse();

        } catch (Exception exception) {
            exception.toString();
            result = "ERROR";
        }

        // A null response would throw here, outside the try.
        return result.toString();

    }

    /**
     * Calls GetNGOCenterList with the token as its only parameter, and returns the reply text or
     * ERROR.
     */
    public String GetNgoList( String str_Securetoken) {
        Object result = null;
        SOAP_ACTION = NAMESPACE + "GetNGOCenterList";
        SoapObject request = new SoapObject(NAMESPACE, "GetNGOCenterList");
        PropertyInfo prop = new PropertyInfo();
        PropertyInfo prop2 = new PropertyInfo();
        prop2.setNamespace(NAMESPACE);
        prop2.setName("securetoken");
        prop2.setValue(str_Securetoken);
        prop2.setType(String.class);
        request.addProperty(prop2);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.encodingStyle= "http://schemas.xmlsoap.org/soap/encoding/";
        envelope.setOutputSoapObject(request);

        HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS_URL, 120000);

        System.setProperty("http.keepAlive", "false");

        try {

            // If the service replies with a fault, it is raised here and becomes ERROR.
            httpTransport.call(SOAP_ACTION, envelope);

            result = envelope.getResponse();

        } catch (Exception exception) {
            exception.toString();
            result = "ERROR";
        }

        return result.toString();

    }


    /**
     * Sends ForgotPassword with only the email, under the parameter name emailid; no token
     * parameter is sent. Returns the reply text or ERROR.
     */
    public String GetForgotResult(String email) {
        Object result = null;
        SOAP_ACTION = NAMESPACE + "ForgotPassword";
        SoapObject request = new SoapObject(NAMESPACE, "ForgotPassword");
        PropertyInfo prop = new PropertyInfo();
        PropertyInfo prop2 = new PropertyInfo();
        prop2.setNamespace(NAMESPACE);
        prop2.setName("emailid");
        prop2.setValue(email);
        prop2.setType(String.class);
        request.addProperty(prop2);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.encodingStyle= "http://schemas.xmlsoap.org/soap/encoding/";
        envelope.setOutputSoapObject(request);

        HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS_URL, 120000);

        System.setProperty("http.keepAlive", "false");

        try {

            httpTransport.call(SOAP_ACTION, envelope);

            // The value is stored as returned by the envelope, and its text form is taken after
            // the try.
            result = envelope.getResponse();

        } catch (Exception exception) {
            exception.toString();
            result = "ERROR";
        }

        return result.toString();

    }

    /**
     * Sends the token and id, the latter as serviceTypeId, both as strings. The id is not parsed
     * or checked here, so any text reaches the service.
     */
    public String GetServiceTypeList(String str_Securetoken,String id) {
        Object result = null;
        SOAP_ACTION = NAMESPACE + "GetServiceTypeList";
        SoapObject request = new SoapObject(NAMESPACE, "GetServiceTypeList");
        PropertyInfo prop = new PropertyInfo();
        PropertyInfo prop2 = new PropertyInfo();
        prop2.setNamespace(NAMESPACE);
        prop2.setName("securetoken");
        prop2.setValue(str_Securetoken);
        prop2.setType(String.class);
        request.addProperty(prop2);

        PropertyInfo prop3 = new PropertyInfo();
        prop3.setNamespace(NAMESPACE);
        prop3.setName("serviceTypeId");
        prop3.setValue(id);
        prop3.setType(String.class);
        request.addProperty(prop3);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.encodingStyle= "http://schemas.xmlsoap.org/soap/encoding/";
        envelope.setOutputSoapObject(request);

        HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS_URL, 120000);

        System.setProperty("http.keepAlive", "false");

        try {

            httpTransport.call(SOAP_ACTION, envelope);

            // Only the first part of the reply body that the envelope exposes as its response is
            // kept; the rest of the envelope is discarded when the method returns.
            result = envelope.getResponse();

        } catch (Exception exception) {
            exception.toString();
            result = "ERROR";
        }

        return result.toString();

    }


    /**
     * Calls GetNGOCommentList with the token and NGOID as strings, and returns the reply text or
     * ERROR.
     */
    public String GetNgoCommentList(String securetoken, String NGOID) {
        Object result = null;
        SOAP_ACTION = NAMESPACE + "GetNGOCommentList";
        SoapObject request = new SoapObject(NAMESPACE, "GetNGOCommentList");
        PropertyInfo prop = new PropertyInfo();
        PropertyInfo prop2 = new PropertyInfo();
        prop2.setNamespace(NAMESPACE);
        prop2.setName("securetoken");
        prop2.setValue(securetoken);
        prop2.setType(String.class);
        request.addProperty(prop2);

        PropertyInfo prop3 = new PropertyInfo();
        prop3.setNamespace(NAMESPACE);
        prop3.setName("NGOID");
        prop3.setValue(NGOID);
        prop3.setType(String.class);
        request.addProperty(prop3);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.encodingStyle= "http://schemas.xmlsoap.org/soap/encoding/";
        envelope.setOutputSoapObject(request);

        HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS_URL, 120000);

        System.setProperty("http.keepAlive", "false");

        try {

            httpTransport.call(SOAP_ACTION, envelope);

            // Any failure here leaves ERROR as the result, the same as in the sibling methods.
            result = envelope.getResponse();

        } catch (Exception exception) {
            exception.toString();
            result = "ERROR";
        }

        return result.toString();

    }



    /**
     * Sends the token, NGOID and Comment, all as strings, to PostNGOCommentAndGetList in a single
     * round trip, and returns whatever text the reply carries, or ERROR.
     */
    public String PostNgoCommentAndGetList(String securetoken, String NGOID, String Comment) {
        Object result = null;
        SOAP_ACTION = NAMESPACE + "PostNGOCommentAndGetList";
        SoapObject request = new SoapObject(NAMESPACE, "PostNGOCommentAndGetList");
        PropertyInfo prop = new PropertyInfo();
        PropertyInfo prop2 = new PropertyInfo();
        prop2.setNamespace(NAMESPACE);
        prop2.setName("securetoken");
        prop2.setValue(securetoken);
        prop2.setType(String.class);
        request.addProperty(prop2);

        PropertyInfo prop3 = new PropertyInfo();
        prop3.setNamespace(NAMESPACE);
        prop3.setName("NGOID");
        prop3.setValue(NGOID);
        prop3.setType(String.class);
        request.addProperty(prop3);

        PropertyInfo prop4 = new PropertyInfo();
        prop4.setNamespace(NAMESPACE);
        prop4.setName("Comment");
        prop4.setValue(Comment);
        prop4.setType(String.class);
        request.addProperty(prop4);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.encodingStyle= "http://schemas.xmlsoap.org/soap/encoding/";
        envelope.setOutputSoapObject(request);

        HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS_URL, 120000);

        System.setProperty("http.keepAlive", "false");

        try {

            httpTransport.call(SOAP_ACTION, envelope);

            // The reply is read only after call has filled the envelope; reading it before call
            // would give no result.
            result = envelope.getResponse();

        } catch (Exception exception) {
            exception.toString();
            result = "ERROR";
        }

        return result.toString();

    }


    /**
     * Rating is sent as a string, so the caller does the formatting; a rating of 4, for example,
     * must be passed as "4".
     */
    public String PostNgoRating(String securetoken, String NGOID, String Rating) {
        Object result = null;
        SOAP_ACTION = NAMESPACE + "PostNGORating";
        SoapObject request = new SoapObject(NAMESPACE, "PostNGORating");
        PropertyInfo prop = new PropertyInfo();
        PropertyInfo prop2 = new PropertyInfo();
        prop2.setNamespace(NAMESPACE);
        prop2.setName("securetoken");
        prop2.setValue(securetoken);
        prop2.setType(String.class);
        request.addProperty(prop2);

        PropertyInfo prop3 = new PropertyInfo();
        prop3.setNamespace(NAMESPACE);
        prop3.setName("NGOID");
        prop3.setValue(NGOID);
        prop3.setType(String.class);
        request.addProperty(prop3);

        PropertyInfo prop4 = new PropertyInfo();
        prop4.setNamespace(NAMESPACE);
        prop4.setName("Rating");
        prop4.setValue(Rating);
        prop4.setType(String.class);
        request.addProperty(prop4);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.encodingStyle= "http://schemas.xmlsoap.org/soap/encoding/";
        envelope.setOutputSoapObject(request);

        HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS_URL, 120000);

        System.setProperty("http.keepAlive", "false");

        try {

            httpTransport.call(SOAP_ACTION, envelope);

            // A fault or failure at this point still produces ERROR from the catch below.
            result = envelope.getResponse();

        } catch (Exception exception) {
            exception.toString();
            result = "ERROR";
        }

        return result.toString();

    }


    /**
     * Uses a second request style: the action is a local constant that shadows the field, all the
     * work runs inside one try, and a failure returns the exception's message instead of ERROR.
     * Sends the token, the status and circle filters, the paging values and the coordinates to
     * GetCasesForResq.
     */
    public String GetFeeds(String SecureToken, String CaseStatus, String PrivateCircle, String UserLat, String UserLong, int PageNo, int PageSize) {
        // This local final shadows the field, so the shared SOAP_ACTION keeps whatever value the
        // last field-using method left in it.
        final String SOAP_ACTION = NAMESPACE + "GetCasesForResq";
        final String METHOD_NAME = "GetCasesForResq";
        String result = null;
        try {
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            PropertyInfo pi1 = new PropertyInfo();
            pi1.setName("SecureToken");
            pi1.setValue(SecureToken);
            pi1.setNamespace(NAMESPACE);
            pi1.setType(PropertyInfo.STRING_CLASS);
            request.addProperty(pi1);

            PropertyInfo pi2 = new PropertyInfo();
            pi2.setName("CaseStatus");
            pi2.setNamespace(NAMESPACE);
            pi2.setValue(CaseStatus);
            pi2.setType(PropertyInfo.STRING_CLASS);
            request.addProperty(pi2);

            PropertyInfo pi3 = new PropertyInfo();
            pi3.setName("PrivateCircle");
            pi3.setNamespace(NAMESPACE);
            pi3.setValue(PrivateCircle);
            pi3.setType(PropertyInfo.STRING_CLASS);
            request.addProperty(pi3);

            // PageNo and PageSize are boxed ints, written as integer text; for example, 2 and 10
            // go out as 2 and 10.
            PropertyInfo pi4 = new PropertyInfo();
            pi4.setName("PageNo");
            pi4.setNamespace(NAMESPACE);
            pi4.setValue(PageNo);
            pi4.setType(PropertyInfo.INTEGER_CLASS);
            request.addProperty(pi4);

            PropertyInfo pi5 = new PropertyInfo();
            pi5.setName("PageSize");
            pi5.setNamespace(NAMESPACE);
            pi5.setValue(PageSize);
            pi5.setType(PropertyInfo.INTEGER_CLASS);
            request.addProperty(pi5);


            // UserLat and UserLong arrive as strings and are sent unchanged, so their format is
            // whatever the caller produced.
            PropertyInfo pi6 = new PropertyInfo();
            pi6.setName("UserLat");
            pi6.setNamespace(NAMESPACE);
            pi6.setValue(UserLat);
            pi6.setType(PropertyInfo.STRING_CLASS);
            request.addProperty(pi6);

            PropertyInfo pi7 = new PropertyInfo();
            pi7.setName("UserLong");
            pi7.setNamespace(NAMESPACE);
            pi7.setValue(UserLong);
            pi7.setType(PropertyInfo.STRING_CLASS);
            request.addProperty(pi7);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            new MarshalBase64().register(envelope);
            envelope.dotNet = true;
            envelope.encodingStyle= "http://schemas.xmlsoap.org/soap/encoding/";
            envelope.setOutputSoapObject(request);
            // The transport is created inside the try, so even a failure while setting up is
            // reported through the return value.
            HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS_URL, 120000);
            System.setProperty("http.keepAlive", "false");
            // Request building, the call and parsing share one try, so an error at any of these
            // steps is returned as a message rather than thrown.
            androidHttpTransport.call(SOAP_ACTION, envelope);
            Object response = envelope.getResponse();
            // A null response throws on this toString and lands in the catch, like any other
            // failure.
            result = response.toString();
        } catch (Exception e) {
            // getMessage can be null for an exception created without a message, so this method
            // can return null, and a success and an error are both returned as plain strings.
            result = e.getMessage();
        }
        return result;

    }

    /**
     * Creates a case by sending the description, the picture as a caller-supplied string, six
     * coordinates, the token, a location text, an ambulance flag as an integer, and a landmark.
     * The coordinates are converted to text here, before they are added. Returns the reply text,
     * or the exception message on failure.
     */
    public String CreateCase(String Description, String strCasePicture,
                             double PicLat, double PicLong, double UserLat, double UserLong, double CaseLat, double CaseLong, String SecureToken,
                             String CaseLocation, int IsAmbulanceCase, String LandMark) {
        final String SOAP_ACTION = NAMESPACE + "CreateCase";
        final String METHOD_NAME = "CreateCase";
        String result = null;
        try {
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            PropertyInfo pi1 = new PropertyInfo();
            pi1.setName("Description");
            pi1.setValue(Description);
            pi1.setNamespace(NAMESPACE);
            pi1.setType(PropertyInfo.STRING_CLASS);
            request.addProperty(pi1);

            PropertyInfo pi2 = new PropertyInfo();
            pi2.setName("strCasePicture");
            pi2.setValue(strCasePicture);
            pi2.setNamespace(NAMESPACE);
            pi2.setType(PropertyInfo.STRING_CLASS);
            request.addProperty(pi2);

            PropertyInfo pi3 = new PropertyInfo();
            pi3.setName("PicLat");
            // Double.toString sets the text form: 19.07 is sent as 19.07, but magnitudes below
            // 0.001 switch to scientific notation, so 0.0005 becomes 5.0E-4, and zero becomes 0.0.
            pi3.setValue(Double.toString(PicLat));
            pi3.setNamespace(NAMESPACE);
            pi3.setType(PropertyInfo.LONG_CLASS);
            request.addProperty(pi3);

            PropertyInfo pi4 = new PropertyInfo();
            pi4.setName("PicLong");
            pi4.setValue(Double.toString(PicLong));
            pi4.setNamespace(NAMESPACE);
            pi4.setType(PropertyInfo.LONG_CLASS);
            request.addProperty(pi4);

            PropertyInfo pi5 = new PropertyInfo();
            pi5.setName("UserLat");
            pi5.setValue(Double.toString(UserLat));
            pi5.setNamespace(NAMESPACE);
            pi5.setType(PropertyInfo.LONG_CLASS);
            request.addProperty(pi5);

            PropertyInfo pi6 = new PropertyInfo();
            pi6.setName("UserLong");
            pi6.setValue(Double.toString(UserLong));
            pi6.setNamespace(NAMESPACE);
            pi6.setType(PropertyInfo.LONG_CLASS);
            request.addProperty(pi6);

            PropertyInfo pi7 = new PropertyInfo();
            pi7.setName("CaseLat");
            pi7.setValue(Double.toString(CaseLat));
            pi7.setNamespace(NAMESPACE);
            pi7.setType(PropertyInfo.LONG_CLASS);
            request.addProperty(pi7);

            PropertyInfo pi8 = new PropertyInfo();
            pi8.setName("CaseLong");
            pi8.setValue(Double.toString(CaseLong));
            pi8.setNamespace(NAMESPACE);
            pi8.setType(PropertyInfo.LONG_CLASS);
            request.addProperty(pi8);


            PropertyInfo pi9 = new PropertyInfo();
            pi9.setName("SecureToken");
            pi9.setValue(SecureToken);
            pi9.setNamespace(NAMESPACE);
            pi9.setType(PropertyInfo.STRING_CLASS);
            request.addProperty(pi9);

            PropertyInfo pi10 = new PropertyInfo();
            pi10.setName("CaseLocation");
            pi10.setValue(CaseLocation);
            pi10.setNamespace(NAMESPACE);
            pi10.setType(PropertyInfo.STRING_CLASS);
            request.addProperty(pi10);

            PropertyInfo pi11 = new PropertyInfo();
            pi11.setName("IsAmbulanceCase");
            // IsAmbulanceCase is an int rather than a boolean, so the value passed, such as 1 or
            // 0, is written as integer text.
            pi11.setValue(IsAmbulanceCase);
            pi11.setNamespace(NAMESPACE);
            pi11.setType(PropertyInfo.INTEGER_CLASS);
            request.addProperty(pi11);

            PropertyInfo pi12 = new PropertyInfo();
            pi12.setName("LandMark");
            pi12.setValue(LandMark);
            pi12.setNamespace(NAMESPACE);
            pi12.setType(PropertyInfo.STRING_CLASS);
            request.addProperty(pi12);

            // A new envelope for each call, so marshals registered on it do not carry over to
            // other methods.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            new MarshalBase64().register(envelope);
            envelope.dotNet = true;
            envelope.encodingStyle= "http://schemas.xmlsoap.org/soap/encoding/";
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS_URL, 120000);
            System.setProperty("http.keepAlive", "false");
            androidHttpTransport.call(SOAP_ACTION, envelope);
            Object response = envelope.getResponse();
            // If the reply has no result value, this toString throws and the catch returns that
            // exception's message.
            result = response.toString();
        } catch (Exception e) {
            result = e.getMessage();
        }
        return result;

    }

    /**
     * Posts a comment on case Caseid through WriteComment. Unlike CreateCase, the coordinates
     * arrive as strings and are sent unchanged.
     */
    public String sendComment(int Caseid, String strCasePicture, String SecureToken,
                              String Description, String PicLat, String PicLong,
                              String UserLat, String UserLong, String CaseLat, String CaseLong) {
        final String SOAP_ACTION = NAMESPACE + "WriteComment";
        final String METHOD_NAME = "WriteComment";
        String result = null;
        try {
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            // Parameters go out in the order added: Description, Caseid, strCasePicture, four
            // coordinates, then SecureToken.
            PropertyInfo pi1 = new PropertyInfo();
            pi1.setName("Description");
            pi1.setValue(Description);
            pi1.setNamespace(NAMESPACE);
            pi1.setType(PropertyInfo.STRING_CLASS);
            request.addProperty(pi1);

            PropertyInfo pi2 = new PropertyInfo();
            pi2.setName("Caseid");
            pi2.setValue(Caseid);
            pi2.setNamespace(NAMESPACE);
            pi2.setType(PropertyInfo.INTEGER_CLASS);
            request.addProperty(pi2);

            PropertyInfo pi3 = new PropertyInfo();
            pi3.setName("strCasePicture");
            pi3.setValue(strCasePicture);
            pi3.setNamespace(NAMESPACE);
            pi3.setType(PropertyInfo.STRING_CLASS);
            request.addProperty(pi3);

            PropertyInfo pi4 = new PropertyInfo();
            pi4.setName("PicLat");
            // PicLat is already text, so no Double.toString formatting is applied; the caller's
            // string is sent as is.
            pi4.setValue(PicLat);
            pi4.setNamespace(NAMESPACE);
            pi4.setType(PropertyInfo.LONG_CLASS);
            request.addProperty(pi4);

            PropertyInfo pi5 = new PropertyInfo();
            pi5.setName("PicLong");
            pi5.setValue(PicLong);
            pi5.setNamespace(NAMESPACE);
            pi5.setType(PropertyInfo.LONG_CLASS);
            request.addProperty(pi5);

            PropertyInfo pi6 = new PropertyInfo();
            pi6.setName("UserLat");
            pi6.setValue(UserLat);
            pi6.setNamespace(NAMESPACE);
            pi6.setType(PropertyInfo.LONG_CLASS);
            request.addProperty(pi6);

            PropertyInfo pi7 = new PropertyInfo();
            pi7.setName("UserLong");
            pi7.setValue(UserLong);
            pi7.setNamespace(NAMESPACE);
            pi7.setType(PropertyInfo.LONG_CLASS);
            request.addProperty(pi7);

            PropertyInfo pi8 = new PropertyInfo();
            pi8.setName("SecureToken");
            pi8.setValue(SecureToken);
            pi8.setNamespace(NAMESPACE);
            pi8.setType(PropertyInfo.STRING_CLASS);
            request.addProperty(pi8);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            new MarshalBase64().register(envelope);
            envelope.dotNet = true;
            envelope.encodingStyle= "http://schemas.xmlsoap.org/soap/encoding/";
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS_URL, 120000);
            System.setProperty("http.keepAlive", "false");
            androidHttpTransport.call(SOAP_ACTION, envelope);
            Object response = envelope.getResponse();
            // Text of the reply or, after a failure, the exception message; both come back through
            // the same return.
            result = response.toString();
        } catch (Exception e) {
            result = e.getMessage();
        }
        return result;

    }

    /**
     * Fetches one page of notifications for the token; after the token, PageNo and PageSize are
     * sent as integers, in that order.
     */
    public String GetNotification(String SecureToken, int PageNo, int PageSize) {
        final String SOAP_ACTION = NAMESPACE + "GetNotification";
        final String METHOD_NAME = "GetNotification";
        String result = null;
        try {
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            PropertyInfo pi1 = new PropertyInfo();
            pi1.setName("SecureToken");
            pi1.setValue(SecureToken);
            pi1.setNamespace(NAMESPACE);
            pi1.setType(PropertyInfo.STRING_CLASS);
            request.addProperty(pi1);

            PropertyInfo pi2 = new PropertyInfo();
            pi2.setName("PageNo");
            pi2.setNamespace(NAMESPACE);
            pi2.setValue(PageNo);
            pi2.setType(PropertyInfo.INTEGER_CLASS);
            request.addProperty(pi2);

            PropertyInfo pi3 = new PropertyInfo();
            pi3.setName("PageSize");
            pi3.setNamespace(NAMESPACE);
            pi3.setValue(PageSize);
            pi3.setType(PropertyInfo.INTEGER_CLASS);
            request.addProperty(pi3);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Registered on this envelope alone; other methods' envelopes are unaffected.
            new MarshalBase64().register(envelope);
            envelope.dotNet = true;
            envelope.encodingStyle= "http://schemas.xmlsoap.org/soap/encoding/";
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS_URL, 120000);
            System.setProperty("http.keepAlive", "false");
            androidHttpTransport.call(SOAP_ACTION, envelope);
            Object response = envelope.getResponse();
            result = response.toString();
        } catch (Exception e) {
            result = e.getMessage();
        }
        return result;

    }

    /**
     * Sends the new text for comment CommentId to EditComment; the text goes out under the
     * lower-case parameter name comment.
     */
    public String sendEditComment(String SecureToken, String comment, int CommentId) {
        final String SOAP_ACTION = NAMESPACE + "EditComment";
        final String METHOD_NAME = "EditComment";
        String result = null;
        try {
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            PropertyInfo pi1 = new PropertyInfo();
            pi1.setName("SecureToken");
            pi1.setValue(SecureToken);
            pi1.setNamespace(NAMESPACE);
            pi1.setType(PropertyInfo.STRING_CLASS);
            request.addProperty(pi1);

            PropertyInfo pi2 = new PropertyInfo();
            pi2.setName("comment");
            pi2.setNamespace(NAMESPACE);
            pi2.setValue(comment);
            pi2.setType(PropertyInfo.STRING_CLASS);

            // The comment text is added after the token and before the id, and that is the order
            // written to the body.
            request.addProperty(pi2);

            PropertyInfo pi3 = new PropertyInfo();
            pi3.setName("CommentId");
            pi3.setNamespace(NAMESPACE);
            pi3.setValue(CommentId);
            pi3.setType(PropertyInfo.INTEGER_CLASS);

            request.addProperty(pi3);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            new MarshalBase64().register(envelope);
            envelope.dotNet = true;
            envelope.encodingStyle= "http://schemas.xmlsoap.org/soap/encoding/";
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS_URL, 120000);
            System.setProperty("http.keepAlive", "false");
            androidHttpTransport.call(SOAP_ACTION, envelope);
            Object response = envelope.getResponse();
            // The reply text is returned unparsed; callers interpret it themselves.
            result = response.toString();
        } catch (Exception e) {
            result = e.getMessage();
        }
        return result;

    }

    /**
     * Sends DeleteComment with the token and the integer CommentId, and returns the reply text or
     * the exception message.
     */
    public String deleteComment(String SecureToken, int CommentId) {
        final String SOAP_ACTION = NAMESPACE + "DeleteComment";
        final String METHOD_NAME = "DeleteComment";
        String result = null;
        try {
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            PropertyInfo pi1 = new PropertyInfo();
            pi1.setName("SecureToken");
            pi1.setValue(SecureToken);
            pi1.setNamespace(NAMESPACE);
            pi1.setType(PropertyInfo.STRING_CLASS);
            request.addProperty(pi1);

            PropertyInfo pi2 = new PropertyInfo();
            pi2.setName("CommentId");
            pi2.setNamespace(NAMESPACE);
            pi2.setValue(CommentId);
            pi2.setType(PropertyInfo.INTEGER_CLASS);

            request.addProperty(pi2);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            new MarshalBase64().register(envelope);
            envelope.dotNet = true;
            envelope.encodingStyle= "http://schemas.xmlsoap.org/soap/encoding/";
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS_URL, 120000);
            System.setProperty("http.keepAlive", "false");
            androidHttpTransport.call(SOAP_ACTION, envelope);
            Object response = envelope.getResponse();
            result = response.toString();
        } catch (Exception e) {
            result = e.getMessage();
        }
        return result;

    }

    /**
     * Same shape as deleteComment, but calls DeleteNGOComment, and CommentId arrives as a String
     * that is passed on as given.
     */
    public String deleteNgoComment(String SecureToken, String CommentId) {
        final String SOAP_ACTION = NAMESPACE + "DeleteNGOComment";
        final String METHOD_NAME = "DeleteNGOComment";
        String result = null;
        try {
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            PropertyInfo pi1 = new PropertyInfo();
            pi1.setName("SecureToken");
            pi1.setValue(SecureToken);
            pi1.setNamespace(NAMESPACE);
            pi1.setType(PropertyInfo.STRING_CLASS);
            request.addProperty(pi1);

            PropertyInfo pi2 = new PropertyInfo();
            pi2.setName("CommentId");
            pi2.setNamespace(NAMESPACE);
            pi2.setValue(CommentId);
            pi2.setType(PropertyInfo.INTEGER_CLASS);

            request.addProperty(pi2);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            new MarshalBase64().register(envelope);
            envelope.dotNet = true;
            envelope.encodingStyle= "http://schemas.xmlsoap.org/soap/encoding/";
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS_URL, 120000);
            System.setProperty("http.keepAlive", "false");
            androidHttpTransport.call(SOAP_ACTION, envelope);
            Object response = envelope.getResponse();
            result = response.toString();
        } catch (Exception e) {
            result = e.getMessage();
        }
        return result;

    }

    /**
     * Requests the comments on CaseId through GetComments. The token is added before the case id,
     * the reverse of the argument order.
     */
    public String GetComments(int CaseId, String SecureToken) {
        final String SOAP_ACTION = NAMESPACE + "GetComments";
        final String METHOD_NAME = "GetComments";
        String result = null;
        try {
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            PropertyInfo pi1 = new PropertyInfo();
            pi1.setName("SecureToken");
            pi1.setValue(SecureToken);
            pi1.setNamespace(NAMESPACE);
            pi1.setType(PropertyInfo.STRING_CLASS);
            request.addProperty(pi1);

            PropertyInfo pi2 = new PropertyInfo();
            pi2.setName("CaseId");
            pi2.setNamespace(NAMESPACE);
            pi2.setValue(CaseId);
            pi2.setType(PropertyInfo.INTEGER_CLASS);

            request.addProperty(pi2);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            new MarshalBase64().register(envelope);
            envelope.dotNet = true;
            envelope.encodingStyle= "http://schemas.xmlsoap.org/soap/encoding/";
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS_URL, 120000);
            System.setProperty("http.keepAlive", "false");
            androidHttpTransport.call(SOAP_ACTION, envelope);
            Object response = envelope.getResponse();
            result = response.toString();
        } catch (Exception e) {
            result = e.getMessage();
        }
        return result;

    }


    /**
     * Sends UpdateCase with the token, the case id and the new status, all as strings. No marshal
     * is registered here, and every value sent is a string.
     */
    public String UpdateCaseStatus(String SecureToken, String strCaseId, String finalStatus) {
        final String SOAP_ACTION = NAMESPACE + "UpdateCase";
        final String METHOD_NAME = "UpdateCase";
        String result = null;
        try {
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            PropertyInfo pi1 = new PropertyInfo();
            pi1.setName("SecureToken");
            pi1.setValue(SecureToken);
            pi1.setNamespace(NAMESPACE);
            pi1.setType(PropertyInfo.STRING_CLASS);
            request.addProperty(pi1);

            PropertyInfo pi2 = new PropertyInfo();
            pi2.setName("CaseId");
            pi2.setNamespace(NAMESPACE);
            pi2.setValue(strCaseId);
            pi2.setType(PropertyInfo.STRING_CLASS);

            request.addProperty(pi2);


            PropertyInfo pi3 = new PropertyInfo();
            pi3.setName("CaseStatus");
            pi3.setNamespace(NAMESPACE);
            pi3.setValue(finalStatus);
            pi3.setType(PropertyInfo.STRING_CLASS);

            request.addProperty(pi3);

            // The envelope is configured without any marshal registration, unlike the neighbouring
            // methods of this style.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.dotNet = true;
            envelope.encodingStyle= "http://schemas.xmlsoap.org/soap/encoding/";
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS_URL, 120000);
            System.setProperty("http.keepAlive", "false");
            androidHttpTransport.call(SOAP_ACTION, envelope);
            Object response = envelope.getResponse();
            // Reply text on success; on failure, the catch below returns the exception message,
            // which may be null.
            result = response.toString();
        } catch (Exception e) {
            result = e.getMessage();
        }
        return result;

    }


    /**
     * Searches cases through GetSearchNewsFeed, sending the token, status, circle, coordinates and
     * search text in that order, all as caller-formatted strings. No paging parameters are sent.
     */
    public String GetSearchFeeds(String SecureToken, String CaseStatus, String PrivateCircle, String SearchText, String UserLat, String UserLong) {
        final String SOAP_ACTION = NAMESPACE + "GetSearchNewsFeed";
        final String METHOD_NAME = "GetSearchNewsFeed";
        String result = null;
        try {
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            PropertyInfo pi1 = new PropertyInfo();
            pi1.setName("SecureToken");
            pi1.setValue(SecureToken);
            pi1.setNamespace(NAMESPACE);
            pi1.setType(PropertyInfo.STRING_CLASS);
            request.addProperty(pi1);

            PropertyInfo pi2 = new PropertyInfo();
            pi2.setName("CaseStatus");
            pi2.setNamespace(NAMESPACE);
            pi2.setValue(CaseStatus);
            pi2.setType(PropertyInfo.STRING_CLASS);
            request.addProperty(pi2);

            PropertyInfo pi3 = new PropertyInfo();
            pi3.setName("PrivateCircle");
            pi3.setNamespace(NAMESPACE);
            pi3.setValue(PrivateCircle);
            pi3.setType(PropertyInfo.STRING_CLASS);
            request.addProperty(pi3);

            PropertyInfo pi4 = new PropertyInfo();
            pi4.setName("UserLat");
            pi4.setNamespace(NAMESPACE);
            pi4.setValue(UserLat);
            pi4.setType(PropertyInfo.LONG_CLASS);
            request.addProperty(pi4);

            PropertyInfo pi5 = new PropertyInfo();
            pi5.setName("UserLong");
            pi5.setNamespace(NAMESPACE);
            pi5.setValue(UserLong);
            pi5.setType(PropertyInfo.LONG_CLASS);
            request.addProperty(pi5);

            PropertyInfo pi6 = new PropertyInfo();
            pi6.setName("SearchText");
            pi6.setNamespace(NAMESPACE);
            pi6.setValue(SearchText);
            pi6.setType(PropertyInfo.LONG_CLASS);
            request.addProperty(pi6);


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            new MarshalBase64().register(envelope);
            envelope.dotNet = true;
            envelope.encodingStyle= "http://schemas.xmlsoap.org/soap/encoding/";
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS_URL, 120000);
            System.setProperty("http.keepAlive", "false");
            androidHttpTransport.call(SOAP_ACTION, envelope);
            Object response = envelope.getResponse();
            result = response.toString();
        } catch (Exception e) {
            result = e.getMessage();
        }
        return result;

    }

    /**
     * Sends SearchUserText, the integer CaseId and the token to SearchFriend_ForTag, and returns
     * the reply text or ERROR.
     */
    public String SearchFriend_ForTag(String SearchUserText, int CaseId, String SecureToken) {
        Object result = null;
        SOAP_ACTION = NAMESPACE + "SearchFriend_ForTag";
        SoapObject request = new SoapObject(NAMESPACE, "SearchFriend_ForTag");
        PropertyInfo prop;
        prop = new PropertyInfo();
        prop.setNamespace(NAMESPACE);
        prop.setName("SearchUserText");
        prop.setValue(SearchUserText);
        prop.setType(String.class);
        request.addProperty(prop);

        PropertyInfo prop1 = new PropertyInfo();
        prop1.setNamespace(NAMESPACE);
        prop1.setName("CaseId");
        prop1.setValue(CaseId);
        // Integer.class marks CaseId as an integer, matching the boxed int value.
        prop1.setType(Integer.class);
        request.addProperty(prop1);

        PropertyInfo prop2 = new PropertyInfo();
        prop2.setNamespace(NAMESPACE);
        prop2.setName("SecureToken");
        prop2.setValue(SecureToken);
        prop2.setType(String.class);
        request.addProperty(prop2);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.encodingStyle= "http://schemas.xmlsoap.org/soap/encoding/";
        envelope.setOutputSoapObject(request);

        HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS_URL, 120000);

        System.setProperty("http.keepAlive", "false");

        try {

            httpTransport.call(SOAP_ACTION, envelope);

            result = envelope.getResponse();

        } catch (Exception exception) {
            exception.toString();
            result = "ERROR";
        }

        // Outside the try, so a null response would throw to the caller here.
        return result.toString();

    }


    /**
     * The first argument, named strUsername, is sent as the SecureToken parameter, followed by the
     * integer CaseId. Returns the reply text or ERROR.
     */
    public String GetTaggedFriends(String strUsername, int CaseId) {
        Object result = null;
        SOAP_ACTION = NAMESPACE + "GetTaggedFriends";
        SoapObject request = new SoapObject(NAMESPACE, "GetTaggedFriends");
        PropertyInfo prop;
        prop = new PropertyInfo();
        prop.setNamespace(NAMESPACE);
        prop.setName("SecureToken");
        prop.setValue(strUsername);
        prop.setType(String.class);
        request.addProperty(prop);

        PropertyInfo prop1 = new PropertyInfo();
        prop1.setNamespace(NAMESPACE);
        prop1.setName("CaseId");
        prop1.setValue(CaseId);
        prop1.setType(Integer.class);
        request.addProperty(prop1);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.encodingStyle= "http://schemas.xmlsoap.org/soap/encoding/";
        envelope.setOutputSoapObject(request);

        HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS_URL, 120000);

        System.setProperty("http.keepAlive", "false");

        try {

            httpTransport.call(SOAP_ACTION, envelope);

            result = envelope.getResponse();

        } catch (Exception exception) {
            exception.toString();
            result = "ERROR";
        }

        return result.toString();
    }

    /**
     * Sends the token, the case id, and the list of user ids flattened into one string, to
     * EditTaggedFriends.
     */
    public String EditTaggedFriends(String strUsername, int CaseId, ArrayList<String> UserIds) {
        Object result = null;
        SOAP_ACTION = NAMESPACE + "EditTaggedFriends";
        SoapObject request = new SoapObject(NAMESPACE, "EditTaggedFriends");
        final String DELIMITER = ",";
        // Joins the ids into one comma-terminated list
        String strUserIds = "";
        // Each id is followed by a comma, so ["7","9"] becomes 7,9, with a trailing comma. An
        // empty list leaves the string empty, and a null list throws before any request is built.
        for (int i = 0; i < UserIds.size(); i++) {
            // Both println calls write every step to standard output, including each partial list.
            System.out.println("splitting test" + UserIds.get(i));
            strUserIds = strUserIds + UserIds.get(i) + DELIMITER;
            System.out.println("result" + strUserIds);
        }
        PropertyInfo prop;
        prop = new PropertyInfo();
        prop.setNamespace(NAMESPACE);
        prop.setName("SecureToken");
        prop.setValue(strUsername);
        prop.setType(String.class);
        request.addProperty(prop);

        PropertyInfo prop1 = new PropertyInfo();
        prop1.setNamespace(NAMESPACE);
        prop1.setName("CaseId");
        prop1.setValue(CaseId);
        prop1.setType(Integer.class);
        request.addProperty(prop1);

        PropertyInfo prop2 = new PropertyInfo();
        prop2.setNamespace(NAMESPACE);
        prop2.setName("UserIds");
        // The joined text goes out as one string parameter, not as a repeated element.
        prop2.setValue(strUserIds);
        prop2.setType(String.class);
        request.addProperty(prop2);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.encodingStyle= "http://schemas.xmlsoap.org/soap/encoding/";
        envelope.setOutputSoapObject(request);

        HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS_URL, 120000);

        System.setProperty("http.keepAlive", "false");

        try {

            httpTransport.call(SOAP_ACTION, envelope);

            result = envelope.getResponse();

        } catch (Exception exception) {
            exception.toString();
            result = "ERROR";
        }

        return result.toString();
    }


    /**
     * Sends the case coordinates as boxed Doubles and AmbulanceSchemeId as an integer to
     * GetAmbulance_ForCase. On failure it returns the exception's toString rather than ERROR or
     * the bare message.
     */
    protected String GetAmbulance_ForCase( Double Case_Lat,   Double Case_Long,   int AmbulanceSchemeId) {
        String MethodName = "GetAmbulance_ForCase";
        SOAP_ACTION = NAMESPACE + MethodName;
        SoapObject request = new SoapObject(NAMESPACE, MethodName);

        PropertyInfo prop = new PropertyInfo();
        prop.setNamespace(NAMESPACE);
        prop.setName("Case_Lat");
        prop.setValue(Case_Lat);
        prop.setType(PropertyInfo.LONG_CLASS);
        request.addProperty(prop);

        PropertyInfo prop2 = new PropertyInfo();
        prop2.setNamespace(NAMESPACE);
        prop2.setName("Case_Long");
        prop2.setValue(Case_Long);
        prop2.setType(PropertyInfo.LONG_CLASS);
        request.addProperty(prop2);

        PropertyInfo prop3 = new PropertyInfo();
        prop3.setNamespace(NAMESPACE);
        prop3.setName("AmbulanceSchemeId");
        prop3.setValue(AmbulanceSchemeId);
        prop3.setType(PropertyInfo.INTEGER_CLASS);
        request.addProperty(prop3);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        // Attaching the request before setting the flags works, because every flag is read only
        // when call serializes the envelope.
        envelope.setOutputSoapObject(request);
        envelope.dotNet = true;
        // Tells ksoap2 to leave type definitions out of the elements it writes for this request.
        envelope.implicitTypes = true;
        envelope.encodingStyle= "http://schemas.xmlsoap.org/soap/encoding/";
        // Registered on this envelope only, before call; it adds the xsd:double to Double mapping
        // for both writing and reading the reply.
        MarshalDouble md = new MarshalDouble();
        md.register(envelope);

        HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS_URL, 120000);

        System.setProperty("http.keepAlive", "false");

        String result;
        try {
            httpTransport.call(SOAP_ACTION, envelope);
            // The response is turned into text right away, so the next toString just returns the
            // same string; a null response throws here and is caught.
            Object response = envelope.getResponse().toString();
            result = response.toString();

        } catch (Exception exception) {
            exception.toString();
            // toString gives the exception class name, followed by a colon and the message when
            // there is one, so the result is never null.
            result = exception.toString();
        }

        return result;
    }

    /**
     * Returns the reply parsed as a JSON object, or a fallback object whose Status is ERROR when
     * the call, the response or the JSON parse fails.
     */
    protected JSONObject Ambulance_GetCallStatus(int CaseID, String vcrSecureToken) {
        JSONObject jAmbulance = null;
        try {
            // The fallback is built before any network work, so every failure path below can leave
            // it in place. put does not throw for this string key and value, so jAmbulance is
            // non-null from here on.
            jAmbulance = new JSONObject().put("Status", "ERROR");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String MethodName = "Ambulance_GetCallStatus";
        SOAP_ACTION = NAMESPACE + MethodName;
        SoapObject request = new SoapObject(NAMESPACE, MethodName);

        PropertyInfo prop = new PropertyInfo();
        prop.setNamespace(NAMESPACE);
        prop.setName("CaseID");
        prop.setValue(CaseID);
        prop.setType(PropertyInfo.LONG_CLASS);
        request.addProperty(prop);

        PropertyInfo prop2 = new PropertyInfo();
        prop2.setNamespace(NAMESPACE);
        prop2.setName("vcrSecureToken");
        prop2.setValue(vcrSecureToken);
        prop2.setType(PropertyInfo.STRING_CLASS);
        request.addProperty(prop2);


        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        // Same envelope setup as GetAmbulance_ForCase, including implicitTypes and the double
        // marshal.
        envelope.setOutputSoapObject(request);
        envelope.dotNet = true;
        envelope.implicitTypes = true;
        envelope.encodingStyle= "http://schemas.xmlsoap.org/soap/encoding/";
        MarshalDouble md = new MarshalDouble();
        md.register(envelope);

        HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS_URL, 120000);

        System.setProperty("http.keepAlive", "false");

        try {
            httpTransport.call(SOAP_ACTION, envelope);
            Object response = envelope.getResponse().toString();
            // Only a reply whose text is a JSON object replaces the fallback; plain text or a JSON
            // array makes the constructor throw, and the catch keeps the fallback.
            jAmbulance = new JSONObject(String.valueOf(response.toString()));
        } catch (Exception exception) {
            // The exception is not passed on, so the caller only sees the fallback's Status of
            // ERROR.
            exception.toString();
        }

        return jAmbulance;
    }

    /**
     * Same fallback-and-parse scheme as Ambulance_GetCallStatus, sending the case id, ambulance
     * id, token and flag to AmbulanceCallLog.
     */
    protected JSONObject AmbulanceCallLog(int CaseID, int AmbulanceID, String vcrSecureToken, String flag) {
        JSONObject jAmbulance = null;
        try {
            jAmbulance = new JSONObject().put("Status", "ERROR");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String MethodName = "AmbulanceCallLog";
        SOAP_ACTION = NAMESPACE + MethodName;
        SoapObject request = new SoapObject(NAMESPACE, MethodName);

        PropertyInfo prop = new PropertyInfo();
        prop.setNamespace(NAMESPACE);
        prop.setName("CaseID");
        prop.setValue(CaseID);
        prop.setType(PropertyInfo.LONG_CLASS);
        request.addProperty(prop);

        PropertyInfo prop2 = new PropertyInfo();
        prop2.setNamespace(NAMESPACE);
        prop2.setName("AmbulanceID");
        prop2.setValue(AmbulanceID);
        prop2.setType(PropertyInfo.INTEGER_CLASS);
        request.addProperty(prop2);

        PropertyInfo prop3 = new PropertyInfo();
        prop3.setNamespace(NAMESPACE);
        prop3.setName("vcrSecureToken");
        prop3.setValue(vcrSecureToken);
        prop3.setType(PropertyInfo.STRING_CLASS);
        request.addProperty(prop3);

        PropertyInfo prop4 = new PropertyInfo();
        prop4.setNamespace(NAMESPACE);
        prop4.setName("flag");
        prop4.setValue(flag);
        prop4.setType(PropertyInfo.STRING_CLASS);
        request.addProperty(prop4);


        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        envelope.dotNet = true;
        envelope.implicitTypes = true;
        envelope.encodingStyle= "http://schemas.xmlsoap.org/soap/encoding/";
        MarshalDouble md = new MarshalDouble();
        md.register(envelope);

        HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS_URL, 120000);

        System.setProperty("http.keepAlive", "false");
        // Replaces the XML declaration the transport writes before the envelope. Only this method
        // sets it, and only on its own transport instance.
        httpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding= \"UTF-8\"?>");

        try {
            httpTransport.call(SOAP_ACTION, envelope);
            Object response = envelope.getResponse().toString();
            // A reply that is not a JSON object leaves the Status ERROR fallback in place.
            jAmbulance = new JSONObject(String.valueOf(response.toString()));
        } catch (Exception exception) {
            exception.toString();
        }

        return jAmbulance;
    }


    /**
     * Sends the integer CaseId and the token, and returns the reply text unparsed, or ERROR on any
     * failure, including a null response, since the conversion happens inside the try.
     */
    protected String Ambulance_GetCurrentPosition(int CaseId, String SecureToken) {
        String MethodName = "Ambulance_GetCurrentPosition";
        SOAP_ACTION = NAMESPACE + MethodName;
        SoapObject request = new SoapObject(NAMESPACE, MethodName);

        PropertyInfo prop = new PropertyInfo();
        prop.setNamespace(NAMESPACE);
        prop.setName("CaseId");
        prop.setValue(CaseId);
        prop.setType(PropertyInfo.INTEGER_CLASS);
        request.addProperty(prop);

        PropertyInfo prop2 = new PropertyInfo();
        prop2.setNamespace(NAMESPACE);
        prop2.setName("SecureToken");
        prop2.setValue(SecureToken);
        prop2.setType(PropertyInfo.STRING_CLASS);
        request.addProperty(prop2);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        envelope.dotNet = true;
        envelope.implicitTypes = true;
        envelope.encodingStyle= "http://schemas.xmlsoap.org/soap/encoding/";
        MarshalDouble md = new MarshalDouble();
        md.register(envelope);

        HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS_URL, 120000);

        System.setProperty("http.keepAlive", "false");

        String result;
        try {
            httpTransport.call(SOAP_ACTION, envelope);
            Object response = envelope.getResponse().toString();
            result = response.toString();
        } catch (Exception exception) {
            exception.toString();
            result = "ERROR";
        }

        return result;
    }

    /**
     * Sends the token and SearchKey to SearchAndGetFriendList as strings, and returns the reply
     * text or ERROR.
     */
    public String SearchGetFriendList( String securetoken, String SearchKey) {
        Object result = null;
        SOAP_ACTION = NAMESPACE + "SearchAndGetFriendList";
        SoapObject request = new SoapObject(NAMESPACE, "SearchAndGetFriendList");
        PropertyInfo prop = new PropertyInfo();
        PropertyInfo prop2 = new PropertyInfo();
        prop2.setNamespace(NAMESPACE);
        prop2.setName("securetoken");
        prop2.setValue(securetoken);
        prop2.setType(String.class);
        request.addProperty(prop2);

        PropertyInfo prop3 = new PropertyInfo();
        prop3.setNamespace(NAMESPACE);
        prop3.setName("SearchKey");
        prop3.setValue(SearchKey);
        prop3.setType(String.class);
        request.addProperty(prop3);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.encodingStyle= "http://schemas.xmlsoap.org/soap/encoding/";
        envelope.setOutputSoapObject(request);

        HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS_URL, 120000);

        System.setProperty("http.keepAlive", "false");

        try {

            httpTransport.call(SOAP_ACTION, envelope);

            result = envelope.getResponse();

        } catch (Exception exception) {
            exception.toString();
            result = "ERROR";
        }

        return result.toString();

    }


    /**
     * Sends the token and FriendID to AddDeleteUserFriend. The method does not choose between
     * adding and deleting; it only passes the id on.
     */
    public String AddDeleteUserFriend( String securetoken, String FriendID) {
        Object result = null;
        SOAP_ACTION = NAMESPACE + "AddDeleteUserFriend";
        SoapObject request = new SoapObject(NAMESPACE, "AddDeleteUserFriend");
        PropertyInfo prop = new PropertyInfo();
        PropertyInfo prop2 = new PropertyInfo();
        prop2.setNamespace(NAMESPACE);
        prop2.setName("securetoken");
        prop2.setValue(securetoken);
        prop2.setType(String.class);
        request.addProperty(prop2);

        PropertyInfo prop3 = new PropertyInfo();
        prop3.setNamespace(NAMESPACE);
        prop3.setName("FriendID");
        prop3.setValue(FriendID);
        prop3.setType(String.class);
        request.addProperty(prop3);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.encodingStyle= "http://schemas.xmlsoap.org/soap/encoding/";
        envelope.setOutputSoapObject(request);

        HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS_URL, 120000);

        System.setProperty("http.keepAlive", "false");

        try {

            httpTransport.call(SOAP_ACTION, envelope);

            result = envelope.getResponse();

        } catch (Exception exception) {
            exception.toString();
            result = "ERROR";
        }

        return result.toString();

    }



    /**
     * Sends the token and DisableUserID as strings to DisableUser, and returns the reply text or
     * ERROR.
     */
    public String DisableUser( String securetoken, String DisableUserID) {
        Object result = null;
        SOAP_ACTION = NAMESPACE + "DisableUser";
        SoapObject request = new SoapObject(NAMESPACE, "DisableUser");
        PropertyInfo prop = new PropertyInfo();
        PropertyInfo prop2 = new PropertyInfo();
        prop2.setNamespace(NAMESPACE);
        prop2.setName("securetoken");
        prop2.setValue(securetoken);
        prop2.setType(String.class);
        request.addProperty(prop2);

        PropertyInfo prop3 = new PropertyInfo();
        prop3.setNamespace(NAMESPACE);
        prop3.setName("DisableUserID");
        prop3.setValue(DisableUserID);
        prop3.setType(String.class);
        request.addProperty(prop3);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.encodingStyle= "http://schemas.xmlsoap.org/soap/encoding/";
        envelope.setOutputSoapObject(request);

        HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS_URL, 120000);

        System.setProperty("http.keepAlive", "false");

        try {

            httpTransport.call(SOAP_ACTION, envelope);

            result = envelope.getResponse();

        } catch (Exception exception) {
            exception.toString();
            result = "ERROR";
        }

        return result.toString();

    }

    /**
     * Sends the token and GCMID as strings to SaveDeviceGCMID, and returns the reply text or an
     * error string that starts with ERROR.
     */
    public String SaveDeviceGCMID( String securetoken, String GCMID) {
        Object result = null;
        SOAP_ACTION = NAMESPACE + "SaveDeviceGCMID";
        SoapObject request = new SoapObject(NAMESPACE, "SaveDeviceGCMID");
        PropertyInfo prop = new PropertyInfo();
        PropertyInfo prop2 = new PropertyInfo();
        prop2.setNamespace(NAMESPACE);
        prop2.setName("securetoken");
        prop2.setValue(securetoken);
        prop2.setType(String.class);
        request.addProperty(prop2);

        PropertyInfo prop3 = new PropertyInfo();
        prop3.setNamespace(NAMESPACE);
        prop3.setName("GCMID");
        prop3.setValue(GCMID);
        prop3.setType(String.class);
        request.addProperty(prop3);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.encodingStyle= "http://schemas.xmlsoap.org/soap/encoding/";
        envelope.setOutputSoapObject(request);

        HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS_URL, 120000);

        System.setProperty("http.keepAlive", "false");

        try {

            httpTransport.call(SOAP_ACTION, envelope);

            result = envelope.getResponse();

        } catch (Exception exception) {
            exception.toString();
            // Unlike the sibling methods, the error text is ERROR followed directly by the
            // exception's toString, for example ERRORjava.net.SocketTimeoutException and its
            // message. An equality test against ERROR misses it, while startsWith catches it.
            result = "ERROR" + exception.toString() ;
        }

        return result.toString();

    }


    /**
     * Sends CaseId and the token to GetUsersToAssignMedal, and returns the reply text or ERROR.
     */
    public String GetUsersToAssignMedal( long CaseId, String SecureToken) {
        Object result = null;
        SOAP_ACTION = NAMESPACE + "GetUsersToAssignMedal";
        SoapObject request = new SoapObject(NAMESPACE, "GetUsersToAssignMedal");
        PropertyInfo prop = new PropertyInfo();
        PropertyInfo prop2 = new PropertyInfo();
        prop.setNamespace(NAMESPACE);
        prop.setName("CaseId");
        // CaseId is a long here, so it is boxed to Long when set as the value.
        prop.setValue(CaseId);
        prop.setType(Integer.class);
        request.addProperty(prop);

        prop2.setNamespace(NAMESPACE);
        prop2.setName("SecureToken");
        prop2.setValue(SecureToken);
        prop2.setType(String.class);
        request.addProperty(prop2);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.encodingStyle= "http://schemas.xmlsoap.org/soap/encoding/";
        envelope.setOutputSoapObject(request);

        HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS_URL, 120000);

        System.setProperty("http.keepAlive", "false");

        try {

            httpTransport.call(SOAP_ACTION, envelope);

            result = envelope.getResponse();

        } catch (Exception exception) {
            exception.toString();
            result = "ERROR";
        }

        return result.toString();

    }

    /**
     * UserIDs is a single caller-built string, sent unchanged; unlike EditTaggedFriends, no
     * joining happens here. The token is added first, then CaseID, then UserIDs.
     */
    public String AssignMedal( String vcrSecureToken, long CaseID, String UserIDs) {
        Object result = null;
        SOAP_ACTION = NAMESPACE + "AssignMedal";
        SoapObject request = new SoapObject(NAMESPACE, "AssignMedal");
        PropertyInfo prop = new PropertyInfo();
        PropertyInfo prop2 = new PropertyInfo();
        prop.setNamespace(NAMESPACE);
        prop.setName("vcrSecureToken");
        prop.setValue(vcrSecureToken);
        prop.setType(String.class);
        request.addProperty(prop);
        prop2.setNamespace(NAMESPACE);
        prop2.setName("CaseID");
        prop2.setValue(CaseID);
        prop2.setType(Integer.class);
        request.addProperty(prop2);
        PropertyInfo prop3 = new PropertyInfo();
        prop3.setNamespace(NAMESPACE);
        prop3.setName("UserIDs");
        prop3.setValue(UserIDs);
        prop3.setType(String.class);
        request.addProperty(prop3);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.encodingStyle= "http://schemas.xmlsoap.org/soap/encoding/";
        envelope.setOutputSoapObject(request);

        HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS_URL, 120000);

        System.setProperty("http.keepAlive", "false");

        try {

            httpTransport.call(SOAP_ACTION, envelope);

            result = envelope.getResponse();

        } catch (Exception exception) {
            exception.toString();
            result = "ERROR";
        }

        return result.toString();

    }

    /**
     * Takes the same parameters, in the same order, as GetSearchFeeds, but sends them to
     * GetSearchNewsFeed_ForNotification.
     */
    public String GetSearchNewsFeed_ForNotification(String SecureToken, String CaseStatus, String PrivateCircle,
                                                    String SearchText, String UserLat, String UserLong) {
        final String SOAP_ACTION = NAMESPACE + "GetSearchNewsFeed_ForNotification";
        final String METHOD_NAME = "GetSearchNewsFeed_ForNotification";
        String result = null;
        try {
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            PropertyInfo pi1 = new PropertyInfo();
            pi1.setName("SecureToken");
            pi1.setValue(SecureToken);
            pi1.setNamespace(NAMESPACE);
            pi1.setType(PropertyInfo.STRING_CLASS);
            request.addProperty(pi1);

            PropertyInfo pi2 = new PropertyInfo();
            pi2.setName("CaseStatus");
            pi2.setNamespace(NAMESPACE);
            pi2.setValue(CaseStatus);
            pi2.setType(PropertyInfo.STRING_CLASS);
            request.addProperty(pi2);

            PropertyInfo pi3 = new PropertyInfo();
            pi3.setName("PrivateCircle");
            pi3.setNamespace(NAMESPACE);
            pi3.setValue(PrivateCircle);
            pi3.setType(PropertyInfo.STRING_CLASS);
            request.addProperty(pi3);

            PropertyInfo pi4 = new PropertyInfo();
            pi4.setName("UserLat");
            pi4.setNamespace(NAMESPACE);
            pi4.setValue(UserLat);
            pi4.setType(PropertyInfo.LONG_CLASS);
            request.addProperty(pi4);

            PropertyInfo pi5 = new PropertyInfo();
            pi5.setName("UserLong");
            pi5.setNamespace(NAMESPACE);
            pi5.setValue(UserLong);
            pi5.setType(PropertyInfo.LONG_CLASS);
            request.addProperty(pi5);

            PropertyInfo pi6 = new PropertyInfo();
            pi6.setName("SearchText");
            pi6.setNamespace(NAMESPACE);
            pi6.setValue(SearchText);
            pi6.setType(PropertyInfo.LONG_CLASS);
            request.addProperty(pi6);


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            new MarshalBase64().register(envelope);
            envelope.dotNet = true;
            envelope.encodingStyle= "http://schemas.xmlsoap.org/soap/encoding/";
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS_URL, 120000);
            System.setProperty("http.keepAlive", "false");
            androidHttpTransport.call(SOAP_ACTION, envelope);
            Object response = envelope.getResponse();
            // Reply text on success; on failure, the exception message, which may be null.
            result = response.toString();
        } catch (Exception e) {
            result = e.getMessage();
        }
        return result;

    }

    /**
     * Sends the token, CaseID, transactionID, BankName and then Amount to TransactionOnResQ, so
     * BankName is written before Amount, the reverse of the argument order. Amount is an int, so
     * only whole amounts can be passed.
     */
    public String TransactionOnResQ(String SecureToken, int CaseID, String transactionID, int Amount, String BankName) {
        final String SOAP_ACTION = NAMESPACE + "TransactionOnResQ";
        final String METHOD_NAME = "TransactionOnResQ";
        String result = null;
        try {
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            PropertyInfo pi1 = new PropertyInfo();
            pi1.setName("SecureToken");
            pi1.setValue(SecureToken);
            pi1.setNamespace(NAMESPACE);
            pi1.setType(PropertyInfo.STRING_CLASS);
            request.addProperty(pi1);

            PropertyInfo pi2 = new PropertyInfo();
            pi2.setName("CaseID");
            pi2.setNamespace(NAMESPACE);
            pi2.setValue(CaseID);
            pi2.setType(PropertyInfo.INTEGER_CLASS);
            request.addProperty(pi2);

            PropertyInfo pi3 = new PropertyInfo();
            pi3.setName("transactionID");
            pi3.setNamespace(NAMESPACE);
            pi3.setValue(transactionID);
            pi3.setType(PropertyInfo.STRING_CLASS);
            request.addProperty(pi3);


            PropertyInfo pi4 = new PropertyInfo();
            pi4.setName("BankName");
            pi4.setNamespace(NAMESPACE);
            pi4.setValue(BankName);
            pi4.setType(PropertyInfo.STRING_CLASS);
            request.addProperty(pi4);

            PropertyInfo pi5 = new PropertyInfo();
            pi5.setName("Amount");
            pi5.setNamespace(NAMESPACE);
            pi5.setValue(Amount);
            pi5.setType(PropertyInfo.INTEGER_CLASS);

            request.addProperty(pi5);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            new MarshalBase64().register(envelope);
            envelope.dotNet = true;
            envelope.encodingStyle= "http://schemas.xmlsoap.org/soap/encoding/";
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS_URL, 120000);
            System.setProperty("http.keepAlive", "false");
            androidHttpTransport.call(SOAP_ACTION, envelope);
            Object response = envelope.getResponse();
            result = response.toString();
        } catch (Exception e) {
            result = e.getMessage();
        }
        // Either the reply text or the exception message; callers cannot tell them apart by type.
        return result;

    }

    /* Reads and writes xsd:double values as plain text */
    public class MarshalDouble implements Marshal {
        /**
         * Called while the reply is parsed, for elements mapped to xsd:double. nextText reads the
         * element's text, so 72.88 becomes the Double 72.88. Empty or non-numeric text throws
         * NumberFormatException, which the calling method's catch turns into its error value.
         */
        public Object readInstance(XmlPullParser parser, String namespace, String name,
                                   PropertyInfo expected) throws IOException, XmlPullParserException {

            return Double.parseDouble(parser.nextText());
        }

        /**
         * addMapping links the xsd namespace and the type name double to Double in both
         * directions: reading xsd:double elements into Double, and writing Double values through
         * writeInstance. It has to be called on each envelope before that envelope's call.
         */
        public void register(SoapSerializationEnvelope cm) {
            cm.addMapping(cm.xsd, "double", Double.class, this);
        }

        public void writeInstance(XmlSerializer writer, Object obj) throws IOException {
            // Writes the value's toString as element text. For a Double this is Java's format, so
            // 1.5 is written as 1.5 and 0.0002 as 2.0E-4; a null obj throws here.
            writer.text(obj.toString());
        }
    }
}
