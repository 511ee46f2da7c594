/*
 * Runs a compile-all job as an application object. prolog must store the service input before
 * service runs, because service reads the CompileAllParams bean from it. service then switches the
 * session and the I18N context to each chosen locale in turn, and hands a new Translator the
 * models collected by walking the model group tree depth first. When a JobId is given, the job row
 * is written before the work and again after it. Errors thrown inside the work are logged and
 * recorded on the job instead of being thrown, and the original locale is put back in a finally
 * block.
 */
package com.selnolia.reference.apps.visualModeler;

import com.selnolia.api.apps.appUtils.LocaleNameHelper;
import com.selnolia.api.apps.visualModeler.IBizModelGroup;
import com.selnolia.api.apps.visualModeler.IGetLocationRules;
import com.selnolia.api.exception.ICCException;
import com.selnolia.api.i18nbase.SelnoliaI18N;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.visualModeler.bean.BizCompileAllJobBean;
import com.selnolia.apps.visualModeler.translate.Translator;
import com.selnolia.apps.visualModeler.util.ModelGroupTree;
import com.selnolia.bean.simple.CompileAllParamsBean;
import com.selnolia.bean.simple.LocaleNameDataBean;
import com.selnolia.bean.simple.ModelGroupsBean;
import com.selnolia.dcm.caf.blc.ApplicationObject;
import com.selnolia.dcm.core.BizObjTable;
import com.selnolia.dcm.core.BizObjTableDefault;
import com.selnolia.dcm.core.SelnoliaAppEnv;
import com.selnolia.dcm.core.SelnoliaSession;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * The business-logic object of the message CompileAllBLC that CompileAllController posts: translates
 * the models and subassemblies of the model group (CompileAllParams ModelGroupID; all groups when
 * absent) and of the groups below it, for the session's locale or, with LocaleName "all", for every
 * locale of LocaleNameData, and keeps the job (JobId) up to date: running, then completed with a
 * record per model, or failed. The reply holds no business object.
 */
public class CompileAllBLC implements ApplicationObject {
    private static final Logger log = Logger.getLogger(CompileAllBLC.class);

    /**
     * Input from the last prolog call, cleared by reset, so service depends on a prolog call
     * coming before it.
     */
    private BizObjTable m_input;

    public void init() {
    }

    public void reset() {
        m_input = null;
    }

    public void prolog(BizObjTable serviceInput, OutputStream out) {
        m_input = serviceInput;
    }

    public BizObjTable service() throws ICCException {
        CompileAllParamsBean params = (CompileAllParamsBean) m_input.getBean("CompileAllParams");
        // Without a JobId no job row is touched: job stays null, so every setStatus and the
        // comment append do nothing, but the translation still runs.
        BizCompileAllJobBean job = params.getJobId() == null ? null : new BizCompileAllJobBean(params.getJobId());
        // This call sits outside the try, so an ICCException from this first update leaves service
        // directly and is not recorded as a failure.
        setStatus(job, CompileAllController.STATUS_RUNNING);
        try {
            SelnoliaSession session = SelnoliaAppEnv.getCurrentSession();
            List locales = new ArrayList();
            // The value "all" builds one locale for each LocaleNameData entry through makeLocale;
            // any other value, null included, uses only the session's current locale.
            if ("all".equals(params.getLocaleName())) {
                for (ListIterator i = LocaleNameHelper.getNameListBean().getIterator(); i.hasNext();) {
                    locales.add(SelnoliaI18N.makeLocale(((LocaleNameDataBean) i.next()).getLocaleName()));
                }
            } else {
                locales.add(session.getLocale());
            }
            // The repository root is looked up once; each locale translates under its own
            // subfolder, for example root + "/en_US" for the locale en_US.
            String modelRepo = ((IGetLocationRules) OMWrapper.getObject(IGetLocationRules.class)).getModelRepository();
            // Saved so that the finally block can restore both the session and the I18N context
            // after the loop, even when a translation throws.
            Locale originalLocale = session.getLocale();
            try {
                for (Iterator i = locales.iterator(); i.hasNext();) {
                    Locale locale = (Locale) i.next();
                    // The session and the I18N context are both switched, so code that reads the
                    // locale from either one sees the same value during this pass.
                    session.setLocale(locale);
                    SelnoliaI18N.getI18NContext().setSelnoliaLocale(locale);
                    Translator t = new Translator();
                    t.setBasePath(modelRepo + "/" + locale);
                    // The group tree is walked again for every locale, and job, possibly null,
                    // goes along to the translator.
                    t.translateSpecifiedModels(getModels(params.getModelGroupID()), job);
                }
            } finally {
                session.setLocale(originalLocale);
                SelnoliaI18N.getI18NContext().setSelnoliaLocale(originalLocale);
            }
            setStatus(job, CompileAllController.STATUS_COMPLETED);
        } catch (Exception e) {
            log.error("Compile all failed", e);
            if (job != null) {
                job.appendComments(e.toString());
            }
            setStatus(job, CompileAllController.STATUS_FAILURE);
        }
        // An empty table is returned in every outcome that reaches this line, success or failure.
        return new BizObjTableDefault();
    }

    /** The models and subassemblies of the group and of the groups below it (the model group tree). */
    private ArrayList getModels(Long modelGroupId) throws ICCException {
        ArrayList ret = new ArrayList();
        IBizModelGroup group = (IBizModelGroup) OMWrapper.getObject(IBizModelGroup.class);
        // A null group id starts from the root model group, so every group is collected.
        collectModels(modelGroupId != null ? modelGroupId : group.getRootModelGroup().getId(), ModelGroupTree.getInstance(), ret);
        return ret;
    }

    /**
     * Depth first: a group's own models and subassemblies are appended before those of its
     * children, in the order of getChildVector; a null vector ends that branch, and the ArrayList
     * keeps any duplicates.
     */
    private void collectModels(Long groupId, ModelGroupTree tree, ArrayList models) throws ICCException {
        models.addAll(((IBizModelGroup) OMWrapper.getObject(IBizModelGroup.class, groupId)).getModelsAndSubassemblies());
        Vector children = tree.getChildVector(groupId);
        for (int i = 0; children != null && i < children.size(); i++) {
            // Each child bean's model key is used as the id of the next group to visit.
            collectModels(((ModelGroupsBean) children.get(i)).getModelKey(), tree, models);
        }
    }

    /**
     * Does nothing for a null job; otherwise it stores the code as a Long and writes the row with
     * update.
     */
    private void setStatus(BizCompileAllJobBean job, long status) throws ICCException {
        if (job != null) {
            job.setJobStatusCode(new Long(status));
            job.update();
        }
    }

    public void destroy() {
    }
}
