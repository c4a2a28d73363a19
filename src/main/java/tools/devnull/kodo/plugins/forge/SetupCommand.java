/*
 * Adds the kodo library (group tools.devnull) as a test-scoped dependency to the selected project
 * through a JBoss Forge UI command. initializeUI registers a version text input that defaults to
 * 3.5.2. validate rejects values that are not three dot-separated number groups, and execute
 * builds the dependency from that value and passes it to the injected installer. The version field
 * is state shared by these calls, so validate and execute rely on initializeUI having run first.
 */
package tools.devnull.kodo.plugins.forge;

import javax.inject.Inject;

import org.jboss.forge.addon.dependencies.Dependency;
import org.jboss.forge.addon.dependencies.builder.DependencyBuilder;
import org.jboss.forge.addon.projects.ProjectFactory;
import org.jboss.forge.addon.projects.dependencies.DependencyInstaller;
import org.jboss.forge.addon.projects.ui.AbstractProjectCommand;
import org.jboss.forge.addon.ui.context.UIBuilder;
import org.jboss.forge.addon.ui.context.UIContext;
import org.jboss.forge.addon.ui.context.UIExecutionContext;
import org.jboss.forge.addon.ui.context.UIValidationContext;
import org.jboss.forge.addon.ui.input.InputComponentFactory;
import org.jboss.forge.addon.ui.input.UIInput;
import org.jboss.forge.addon.ui.metadata.UICommandMetadata;
import org.jboss.forge.addon.ui.result.Result;
import org.jboss.forge.addon.ui.result.Results;
import org.jboss.forge.addon.ui.util.Categories;
import org.jboss.forge.addon.ui.util.Metadata;

public class SetupCommand extends AbstractProjectCommand {
  private final DependencyInstaller dependencyInstaller;
  private final ProjectFactory projectFactory;

  /**
   * Null until initializeUI runs; validate and execute both read its current value.
   */
  private UIInput<String> version;

  @Inject
  public SetupCommand(DependencyInstaller dependencyInstaller, ProjectFactory projectFactory) {
    this.dependencyInstaller = dependencyInstaller;
    this.projectFactory = projectFactory;
  }

  @Override
  public void initializeUI(UIBuilder builder) throws Exception {
    InputComponentFactory inputFactory = builder.getInputComponentFactory();
    version = inputFactory.createInput("version", String.class)
        .setLabel("Version")
        .setDescription("The version to set")
        .setDefaultValue("3.5.2");
    builder.add(version);
  }

  @Override
  public UICommandMetadata getMetadata(UIContext context) {
    return Metadata.forCommand(this.getClass())
        .name("Kodo: Setup")
        .category(Categories.create("Testing"));
  }

  /**
   * String.matches must cover the whole value, so "3.5.2" and "10.0.1" pass while "3.5" or
   * "3.5.2-SNAPSHOT" fail.
   */
  @Override
  public void validate(UIValidationContext validator) {
    // expects MAJOR.MINOR.PATCH, e.g. 3.5.2
    if (!version.getValue().matches("\\d+(\\.\\d+){2}"))
      validator.addValidationError(version, "Invalid version pattern. Use the MAJOR.MINOR.PATCH pattern.");
  }

  @Override
  public Result execute(UIExecutionContext context) throws Exception {
    // The test scope keeps kodo on the project's test classpath only.
    Dependency dependency = DependencyBuilder.create("tools.devnull")
        .setArtifactId("kodo")
        .setVersion(version.getValue())
        .setScopeType("test");
    dependencyInstaller.install(getSelectedProject(context), dependency);
    return Results.success("Successfully installed kodo v" + version.getValue());
  }

  /**
   * Returning true demands a selected project, which execute passes to the installer as its
   * target.
   */
  @Override
  protected boolean isProjectRequired() {
    return true;
  }

  @Override
  protected ProjectFactory getProjectFactory() {
    return projectFactory;
  }
}
