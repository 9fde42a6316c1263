/*
 * Builds an AWS Signature Version 4 'Authorization' header value for one request. computeSignature
 * adds 'x-amz-date' and 'Host' entries to the caller's header map, then hands headers, query
 * parameters and the body hash to the base-class canonicalization helpers. From the canonical
 * request it builds the string to sign, derives a signing key through a chain of HMAC-SHA256
 * steps, and joins credential scope, signed header names and the hex signature into one header
 * string. The caller's header map is changed in place, so it must be mutable and then sent with
 * exactly these added values.
 */
package jp.co.solnevan.mtl.osharetenki.api.aws;

import java.net.URL;
import java.util.Date;
import java.util.Map;

public class AWS4SignerForAuthorizationHeader extends AWS4SignerBase
{
    public AWS4SignerForAuthorizationHeader(URL endpointUrl, String httpMethod,
            String serviceName, String regionName)
    {
        super(endpointUrl, httpMethod, serviceName, regionName);
    }
    
    // compute and return the 'Authorization' header
    public String computeSignature(
            Map<String, String> headers,
            Map<String, String> queryParameters,
            String bodyHash,
            String awsAccessKey,
            String awsSecretKey)
    {
        // first get the date
        Date now = new Date();
        // The same Date instance is later formatted into the scope's date stamp, so the x-amz-date
        // header and the credential scope always describe the same moment, even across midnight.
        String dateTimeStamp = dateTimeFormat.format(now);

        // update the headers with required 'x-amz-date' and 'host' values
        headers.put("x-amz-date", dateTimeStamp);
        
        String hostHeader = endpointUrl.getHost();
        // getPort returns -1 when the URL names no port, so only an explicit port is appended:
        // port 8443 gives "host:8443", while a URL without a port gives just the host.
        int port = endpointUrl.getPort();
        if( port > -1 )
        {
            hostHeader = hostHeader.concat(":" + Integer.toString(port));
        }
        headers.put("Host", hostHeader);
        
        // canonicalize the headers; we need the set of header names as well as the
        // names and values to go into the signature process
        String canonicalizedHeaderNames = getCanonicalizeHeaderNames(headers);
        // These are computed after the two puts above so that x-amz-date and Host are among the
        // signed headers.
        String canonicalizedHeaders = getCanonicalizedHeaderString(headers);

        // canonicalize the various components of the request
        String canonicalizedQueryParameters = getCanonicalizedQueryString(queryParameters);
        
        String canonicalRequest = getCanonicalRequest(endpointUrl, httpMethod,
            canonicalizedQueryParameters, canonicalizedHeaderNames, canonicalizedHeaders,
            bodyHash);

        System.out.println("--------- Canonical request --------");
        System.out.println(canonicalRequest);
        System.out.println("------------------------------------");

        // construct the string to be signed
        String dateStamp = dateStampFormat.format(now);
        String scope =  dateStamp + "/" + regionName + "/" + serviceName + "/aws4_request";
        // The scope has the form dateStamp/region/service/aws4_request, and the same scope string
        // is reused in the Credential part below.
        String stringToSign = getStringToSign("AWS4", "HMAC-SHA256", dateTimeStamp, scope, canonicalRequest);

        System.out.println("--------- String to sign -----------");
        System.out.println(stringToSign);
        System.out.println("------------------------------------");
        
        // compute the signing key
        byte[] kSecret = ("AWS4" + awsSecretKey).getBytes();
        // Each HMAC step keys the next one: the secret (prefixed "AWS4") signs the date stamp,
        // that result signs the region, then the service, then the literal "aws4_request". The
        // final key signs the string to sign.
        byte[] kDate = sign(dateStamp, kSecret, "HmacSHA256");
        byte[] kRegion = sign(regionName, kDate, "HmacSHA256");
        byte[] kService = sign(serviceName, kRegion, "HmacSHA256");
        byte[] kSigning = sign("aws4_request", kService, "HmacSHA256");
        byte[] signature = sign(stringToSign, kSigning, "HmacSHA256");

        String credentialsAuthorizationHeader = "Credential=" + awsAccessKey + "/" + scope;
        String signedHeadersAuthorizationHeader = "SignedHeaders=" + canonicalizedHeaderNames;
        String signatureAuthorizationHeader = "Signature=" + BinaryUtils.toHex(signature);

        // Credential, SignedHeaders and Signature are joined by ", " after the algorithm name, so
        // the header value has the shape "AWS4-HMAC-SHA256 Credential=..., SignedHeaders=...,
        // Signature=...".
        String authorizationHeader = "AWS4-HMAC-SHA256 "
            + credentialsAuthorizationHeader + ", "
            + signedHeadersAuthorizationHeader + ", "
            + signatureAuthorizationHeader;

        return authorizationHeader;
    }
}
