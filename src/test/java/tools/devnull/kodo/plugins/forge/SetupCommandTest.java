/*
 * Tests the setup command inside a Forge container deployed by Arquillian. Each test makes a
 * temporary project and builds a command controller on its root. It then either runs the command
 * and checks the dependency it added, or sets a bad version and checks validation. In the install
 * test, the controller is closed by try-with-resources before the project's dependency facet is
 * read.
 */
package tools.devnull.kodo.plugins.forge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.inject.Inject;

import org.jboss.arquillian.container.test.api.Deployment;
import org.jboss.arquillian.junit.Arquillian;
import org.jboss.forge.addon.dependencies.Dependency;
import org.jboss.forge.addon.dependencies.builder.DependencyBuilder;
import org.jboss.forge.addon.projects.Project;
import org.jboss.forge.addon.projects.ProjectFactory;
import org.jboss.forge.addon.projects.facets.DependencyFacet;
import org.jboss.forge.addon.ui.controller.CommandController;
import org.jboss.forge.addon.ui.test.UITestHarness;
import org.jboss.forge.arquillian.AddonDependencies;
import org.jboss.forge.arquillian.AddonDependency;
import org.jboss.forge.arquillian.archive.AddonArchive;
import org.jboss.shrinkwrap.api.ShrinkWrap;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Arquillian.class)
public class SetupCommandTest {
  @Deployment
  @AddonDependencies({
      @AddonDependency(name = "org.jboss.forge.addon:ui-test-harness"),
      @AddonDependency(name = "org.jboss.forge.addon:projects"),
      @AddonDependency(name = "org.jboss.forge.addon:maven"),
      @AddonDependency(name = "org.jboss.forge.furnace.container:cdi")
  })
  public static AddonArchive getDeployment() {
    // The archive holds only SetupCommand and a beans.xml, so CDI can inject the harness and
    // factory below; the listed addons supply everything else.
    return ShrinkWrap.create(AddonArchive.class).addBeansXML().addClass(SetupCommand.class);
  }

  @Inject
  private UITestHarness testHarness;

  @Inject
  private ProjectFactory projectFactory;

  private CommandController controller(Project project) throws Exception {
    CommandController controller = testHarness.createCommandController(SetupCommand.class,
        project.getRoot());
    // The controller must be initialized before values are set, validation runs or the command
    // executes.
    controller.initialize();
    return controller;
  }

  @Test
  public void installsKodoInTestScope() throws Exception {
    Project project = projectFactory.createTempProject();
    try (CommandController controller = controller(project)) {
      // No version is set here, so the test expects the command's default of 3.5.2 to be
      // installed.
      assertEquals("Successfully installed kodo v3.5.2", controller.execute().getMessage());
    }
    DependencyFacet dependencies = project.getFacet(DependencyFacet.class);
    Dependency kodo = DependencyBuilder.create("tools.devnull:kodo");
    // The scope is read from the direct dependency, but the version below comes from the managed
    // entry, so the version is expected in dependency management.
    assertEquals("test", dependencies.getDirectDependency(kodo).getScopeType());
    assertEquals("3.5.2", dependencies.getDirectManagedDependency(kodo).getCoordinate().getVersion());
  }

  @Test
  public void refusesVersionOutsideThePattern() throws Exception {
    try (CommandController controller = controller(projectFactory.createTempProject())) {
      // "3.5" has only two parts, not MAJOR.MINOR.PATCH, so the controller must be invalid and its
      // first message must be the pattern error.
      controller.setValueFor("version", "3.5");
      assertFalse(controller.isValid());
      assertEquals("Invalid version pattern. Use the MAJOR.MINOR.PATCH pattern.",
          controller.validate().get(0).getDescription());
    }
  }
}
