/*
 * Adds a data source bean and a Hibernate session factory bean that refers to it. The data source
 * page comes first; when the wizard moves to the session factory page, the data source bean id and
 * a dialect resolved from the JDBC driver class are copied over. Finishing can also install the
 * chosen JDBC driver libraries into the project.
 */
package com.privavik.eclipse.springframework.wizards;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.ui.DriverDetailsPage;
import com.privavik.eclipse.hibernate.util.HibernateUtils;
import com.privavik.eclipse.springframework.SpringImages;
import com.privavik.eclipse.springhibernate.wizard.NewSpringDatasourceWizardPage;
import com.ibm.sse.model.xml.document.XMLModel;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.wizard.IWizardPage;
import org.springframework.ide.eclipse.beans.ui.model.ConfigNode;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NewSpringDSSFWizard extends NewSpringWizard {
    private static final String WINDOW_TITLE = "DataSource and Hibernate SessionFactory Wizard";
    private NewSpringDatasourceWizardPage dsWizardPage;
    private NewSpringSessionFactoryWizardPage sfWizardPage;
    
    public NewSpringDSSFWizard(ConfigNode configNode) {
        super(configNode, WINDOW_TITLE);
        setDefaultPageImageDescriptor(SpringImages.getImageDescriptor(SpringImages.DATASOURCE_WIZ_ICON));
    }
    
    public NewSpringDSSFWizard(IJavaProject javaProject, XMLModel model, Element ref) {
        super(javaProject, model, ref, WINDOW_TITLE);
        setDefaultPageImageDescriptor(SpringImages.getImageDescriptor(SpringImages.DATASOURCE_WIZ_ICON));
    }

    public void addPages() {
        super.addPages();

        dsWizardPage = new NewSpringDatasourceWizardPage(getJavaProject(), NewSpringDatasourceWizardPage.DBCP);
        
        // The session factory page receives the data source page itself at construction.
        sfWizardPage = new NewSpringSessionFactoryWizardPage(getJavaProject(), dsWizardPage);

        addPage(dsWizardPage);
        addPage(sfWizardPage);
    }
    
    protected void finishPage(IProgressMonitor pMon) throws InterruptedException, CoreException {
        super.finishPage(pMon);
        
        // install JDBC driver files
        if (dsWizardPage.copyJdbcDrivers()) {
            // Runs after the inherited finish step, and only when the data source page asks for
            // driver files to be copied.
            DriverDetailsPage.installJdbcDriverLibs(getJavaProject().getProject(), dsWizardPage.getProfile());
        }
    }
    
    public Element[] toXML(Document document) {
        Element[] dsElement = dsWizardPage.toXML(document);
        Element sfElement = sfWizardPage.toXML(document);
        // The data source page gives one or two elements; the session factory element always goes
        // last, so the result holds two or three elements.
        if (dsElement.length == 1)
            return new Element[] {dsElement[0], sfElement};
        else
            return new Element[] {dsElement[0], dsElement[1], sfElement};
    }
    
    public IWizardPage getNextPage(IWizardPage page) {
        IWizardPage nPage = super.getNextPage(page);
        if (nPage == sfWizardPage) {
            // Done on each move to that page, so a changed bean id or driver is picked up again.
            sfWizardPage.setDataSourceBeanId(dsWizardPage.getBeanId());
            // resolve hibernate dialect here:
            String driverClassName = dsWizardPage.getDriver();
            // With no driver class, or a driver with no known dialect, the page's dialect is left
            // as it was.
            if (!Util.isNullOrEmpty(driverClassName)) {
                String dialect = HibernateUtils.resolveDialect(driverClassName);
                if (!Util.isNullOrEmpty(dialect)) {
                    sfWizardPage.setDialect(dialect);
                }
            }
        }
        return nPage;
    }
}
