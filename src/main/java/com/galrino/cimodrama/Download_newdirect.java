package com.galrino.cimodrama;

/**
 * The resolver download screen under the name Pro_VideoPlay and QU_VideoPlay start for everything
 * but read-type ("P") items: Download_direct's screen (same extras id, eps, cat, serverMethod, decode).
 */
public class Download_newdirect extends Download_direct {
}
