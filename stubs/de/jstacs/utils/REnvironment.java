// A stand-in for the R server of Jstacs: this project only creates one and hands it to the plots, which are drawn with Java2D.
package de.jstacs.utils;

/**
 * Jstacs connects to an R server; this stub holds no connection.
 */
public class REnvironment {
}
