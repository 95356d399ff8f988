/**
 * Binds prefix evmero to MODULE_URI on output.
 */
@XmlSchema(xmlns = @XmlNs(prefix = NameSpace.MODULE_PREFIX, namespaceURI = NameSpace.MODULE_URI))
package com.evmero.framework.system;

import com.evmero.framework.system.NameSpace;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlSchema;
