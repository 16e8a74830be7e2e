/*
 * Reads a LicenseActivations document from a URL. It builds an EclipseLink JAXB context for that
 * root class and unmarshals whatever the URL points to.
 */
package de.obvitix.common.xml.activations;

import de.obvitix.common.xml.activations.jaxb.LicenseActivations;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Unmarshaller;

import java.net.URL;

import org.eclipse.persistence.jaxb.JAXBContextFactory;

public class LicenseActivationsProvider
{
    public static LicenseActivations readFromUrl(URL licenseUsageUrl)
            throws Exception
    {
        try
        {
            // A new context is built on every call. The null second argument passes no extra
            // properties to the factory.
            JAXBContext jaxbContext = JAXBContextFactory.createContext(new Class<?>[] { LicenseActivations.class }, null);
            Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
            return (LicenseActivations)unmarshaller.unmarshal(licenseUsageUrl);
        }
        catch (JAXBException e)
        {
            // JAXB failures, such as malformed XML, reach the caller wrapped in a plain Exception.
            throw new Exception(e);
        }
    }
}
