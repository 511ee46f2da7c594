package com.selnolia.api.apps.configService;

import com.selnolia.api.i18nbase.FileNameUtil;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.io.File;
import java.io.IOException;

/**
 * Gets models from a specified location. Models are returned in a
 * hierarchy following the directory tree.
 *
 */
public class GetModels extends BaseService {
	// track the traversal depth so the maximum depth of a branch
	// can be returned.
    int m_traversalDepth = 0;
    private String parentOfModelDir = null;
    private String encodedOrgCode = null;

    /**
     * Construct a GetModels object. Sets the base directory.
     *
     * @param modelDir The directory storing models.
     * @param rootDirWithoutOrg The directory holding the organization model directories.
     * @param encodedOrgCode The encoded organization code every group must start with.
     */
    public GetModels(final String modelDir, final String rootDirWithoutOrg, final String encodedOrgCode) {
        super(modelDir);
        this.parentOfModelDir = rootDirWithoutOrg;
        this.encodedOrgCode = encodedOrgCode;
    }

    /**
     * Get all models starting in a particular group. There is a
     * maximum depth parameter.
     *
     * @param startingGroup The group name
     * @param depth         The depth to traverse
     * @param lang          The language the model is to be returned in
     * @param cntry         The country the model is to be returned in
     *
     * @return A new ServiceDocument (Models) with the list of models and groups underneath.
     * @throws InvalidModelPathException if the group is not valid or does not exist.
     * @throws InvalidModelTypeException if any model file has an incorrect model type.
     */
    public ServiceDocument getModels(final String startingGroup, final int depth, final String lang, final String cntry)
    throws InvalidModelPathException, InvalidModelTypeException {
        File dir = null;
        // replace windows naming scheme with the UNIX one.
        // Sending an empty string in also means the same thing.
        String group = (startingGroup == null) ? "/" : startingGroup.replace('\\', '/');
        // The object can be reused, so the depth from the previous call is cleared.
        m_traversalDepth = 0;
        if (group.startsWith("/")) {
            group = group.substring(1);
        }
        // The raw text is checked first. isInOrganization then repeats the check on the resolved
        // path, so "ORG1/../other" passes here but is rejected below.
        if((group.length() > 0) && (!group.startsWith(encodedOrgCode))) {
            throw new InvalidModelPathException("Invalid model group:" + group);
        }
        if(group.length() > 0) {
            dir = new File(parentOfModelDir, group);
            if(!isInOrganization(dir)) {
                throw new InvalidModelPathException("Invalid model group:" + group);
            }
        }
        else {
            // An empty group lists the model directory itself, with no organization check.
            dir = new File(m_modelDir);
        }
        if(!dir.exists() || !dir.isDirectory()) {
            throw new InvalidModelPathException("Invalid model group:" + dir.getAbsolutePath());
        }
        // the start of the hierarchy is labelled "Models".
        ServiceDocument xml = new ServiceDocument("Models");
        xml.addAttribute("Group", group);
        xml.addAttribute("Language", lang);
        xml.addAttribute("Country", cntry);
        // actually retrieve the model file information for all models in the directory tree.
        getModels(xml, lang, cntry, dir, depth, 1);
        // The Depth attribute is the deepest level reached, starting at 1 for the starting
        // directory itself.
        xml.addAttribute("Depth", m_traversalDepth);
        return(xml);
    }

    /**
     * Check that a group directory lies below the organization's own directory.
     *
     * @param dir the group directory
     * @return whether the directory is inside the organization's directory tree.
     */
    private boolean isInOrganization(File dir) {
        try {
            // The trailing separator stops a sibling such as "/models2" from matching base
            // "/models". For example, base "/models/" and group "ORG1/a" give relative "ORG1/a".
            String base = new File(parentOfModelDir, ".").getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            String target = dir.getCanonicalPath();
            if (!target.startsWith(base)) {
                return false;
            }
            String relative = target.substring(base.length()).replace(File.separatorChar, '/');
            return relative.equals(encodedOrgCode) || relative.startsWith(encodedOrgCode + "/");
        }
        catch (IOException ex) {
            // A path that cannot be resolved counts as outside the organization.
            return false;
        }
    }

    /**
     * Recursively read the model file names, /types from the directory and return them
     * in a node tree. Directories are represented in groups.
     * The models are represented as Model nodes.
     *
     * @param ret      root node for the returned model tree
     * @param language language to be returned
     * @param country  country modifier of language
     * @param dir      directory containing files comprising the models
     * @param maxdepth max depth of the tree to be traversed (0 traversal is not done at all)
     * @param curDepth current depth of the tree
     *
     * @return int number of models and groups recursively found under "dir".
     * @throws InvalidModelTypeException if any model file has an incorrect model type.
     */
    private int getModels(ServiceNode ret, String language, String country, File dir, int maxdepth, int curDepth)
    throws InvalidModelTypeException {
        int count = 0;
        if (curDepth > m_traversalDepth) {
            // This is recorded before the maxdepth check, so depth 0 still reports Depth 1.
            m_traversalDepth = curDepth;
        }
        // 0 lists nothing. A negative value means no limit.
        if (maxdepth == 0) {
            return 0;
        }
        // get list of files and directories under current directory.
        // loop through all of them, figure out if they are a Model or a group and do the appropriate behavior.
        File[] contents = dir.listFiles();
        for(int i = 0; contents != null && i < contents.length; i++) {
            String name = contents[i].getName();
            if (contents[i].isFile() && name.endsWith(".xml")) {
                try {
                    // parse the XML and store the correct name/type.
                    ModelMetaData aModel = m_parser.getModelData(parentOfModelDir, contents[i].getAbsolutePath());
                    if (aModel != null) {
                        String type = aModel.getType();
                        String path = aModel.getRelativeModelFile();
                        // Unknown types are rejected; only plain models (type 0) are returned.
                        if(getModelType(type) == null) {
                            throw new InvalidModelTypeException("Invalid Model Type:" + type);
                        }
                        else if (type.equals(Integer.toString(0))) {
                            if(path.endsWith(".xml")) {
                                // The extension is stripped, so "ORG1/a/m.xml" becomes "ORG1/a/m".
                                path = path.substring(0, path.length()-4);
                            }
                            ServiceNode child = new ServiceNode("Model");
                            child.addAttribute("Name", aModel.getModelName());
                            child.addAttribute("Path", path);
                            child.addAttribute("Type", getModelType(type));
                            child.addAttribute("Language", language);
                            child.addAttribute("Country", country);
                            ret.addChild(child);
                            count++;
                        }
                    }
                }
                catch (Throwable ex) {
                    ConfiguratorLogger.error(getClass(), "Cannot parse " + contents[i].getAbsolutePath() + "; skiping!", ex);
                }
            }
            else if(contents[i].isDirectory() && !name.equals(".") && !name.equals("..")) {
                String path = constructPath(parentOfModelDir, contents[i]);
                ServiceNode group = new ServiceNode("Group");
                group.addAttribute("Name", FileNameUtil.decodeFileName(contents[i].getName()));
                group.addAttribute("Path", path);
                group.addAttribute("Language", language);
                group.addAttribute("Country", country);
                ret.addChild(group);
                // recursively traverse through sub directories.
                if((maxdepth < 0) || (curDepth < maxdepth)) {
                    count += getModels(group, language, country, contents[i], maxdepth, curDepth + 1);
                }
                // The count includes groups as well as models.
                count++;
            }
        }
        return(count);
    }
}
