/**
 * Binds prefix evmero to MODULE_URI on output. Both literals repeat the NameSpace values.
 */
@XmlSchema(xmlns = @XmlNs(prefix = "evmero", namespaceURI = "http://www.kanasframework.com/schema/module"))
package com.evmero.framework.system;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
