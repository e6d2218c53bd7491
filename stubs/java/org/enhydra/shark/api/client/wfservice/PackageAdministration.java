/* Stand-in for the XPDL workflow engine, which no registry serves: only what this program calls. */
package org.enhydra.shark.api.client.wfservice;

import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.xpdl.elements.Package;
import org.w3c.dom.Element;

/**
 * Opened XPDL packages, every version of each kept in memory.
 */
public class PackageAdministration {

	private final Map<String, TreeMap<Integer, Package>> packages = new ConcurrentHashMap<String, TreeMap<Integer, Package>>();
	private String connectedUser;

	/**
	 * Reads the XPDL file and opens it as the next version of its package.
	 */
	public synchronized Package openPackage(String url) throws PackageInvalid {
		Element root;
		try (InputStream in = new URL(url).openStream()) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			root = factory.newDocumentBuilder().parse(in).getDocumentElement();
		} catch (Exception e) {
			throw new PackageInvalid("Cannot read XPDL from " + url, e);
		}
		if (!"Package".equals(root.getLocalName()) || root.getAttribute("Id").isEmpty()) {
			throw new PackageInvalid("Not an XPDL package: " + url, null);
		}
		Package pkg = new Package(root);
		TreeMap<Integer, Package> versions = packages.computeIfAbsent(pkg.getId(), id -> new TreeMap<Integer, Package>());
		versions.put(versions.isEmpty() ? 1 : versions.lastKey() + 1, pkg);
		return pkg;
	}

	public Package getPackage(String pkgId, String version) {
		TreeMap<Integer, Package> versions = packages.get(pkgId);
		return versions == null ? null : versions.get(Integer.valueOf(version));
	}

	public Set<String> getOpenedPackageIds() {
		return packages.keySet();
	}

	public String getCurrentPackageVersion(String pkgId) {
		TreeMap<Integer, Package> versions = packages.get(pkgId);
		return versions == null || versions.isEmpty() ? null : String.valueOf(versions.lastKey());
	}

	public void connect(String user) {
		connectedUser = user;
	}

	/**
	 * Closes one version; a version that processes still run on stays open.
	 */
	public synchronized void closePackage(String pkgId, String version) throws BaseException, PackageInUse, PackageHasActiveProcesses {
		if (connectedUser == null) {
			throw new BaseException("Not connected");
		}
		if (getPackage(pkgId, version) == null) {
			throw new BaseException("No package " + pkgId + " version " + version);
		}
		try (Connection con = Shark.getInstance().getDataSource().getConnection();
				PreparedStatement st = con.prepareStatement("select count(*) from processes where pdefname like ?")) {
			st.setString(1, pkgId + "#" + version + "#%");
			ResultSet rs = st.executeQuery();
			rs.next();
			if (rs.getInt(1) > 0) {
				throw new PackageHasActiveProcesses("Package " + pkgId + " version " + version + " has processes");
			}
		} catch (SQLException e) {
			throw new BaseException(e.getMessage());
		}
		packages.get(pkgId).remove(Integer.valueOf(version));
	}

	/** The packages are read once, when opened: there is no cache to refresh. */
	public void refreshXPDLCache() {
	}
}
